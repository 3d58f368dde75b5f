/*
 * Tests technique 43 through the base mod's technique-change procedure, its skill effect and real
 * hits in the Host level. A hit from a mob using a skill records that mob. Skill 4380 then arms a
 * capture, and striking the recorded mob spends cursed energy to store it as a vessel slot from 81
 * upward. Skill 4381 summons or dismisses the vessel, or deletes it with shift held, key O
 * switches the list to the special slots, and the received messages show each outcome.
 */
package com.midevex.jujutsucraftrio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;
import standin.Host;

class RozetsuTest {
    private static final String ZOMBIE = "entity.minecraft.zombie";

    /**
     * Every test starts with technique 43 and the given cursed energy.
     */
    private static Host start(double power) throws Exception {
        Host host = TestWorld.start();
        PlayerVariables vars = TestWorld.vars(host.player);
        vars.PlayerCurseTechnique = 43;
        vars.PlayerCursePower = power;
        return host;
    }

    /**
     * Runs one technique-change key press and returns the selected slot, cut to an int.
     */
    private static int press(Host host) {
        KeyChangeTechniqueOnKeyPressedProcedure.execute(host.level, 0, 64, 0, host.player);
        return (int) TestWorld.vars(host.player).PlayerSelectCurseTechnique;
    }

    private static String shown(Host host) {
        PlayerVariables vars = TestWorld.vars(host.player);
        // Reads as slot, name and cost, with each number truncated to an int.
        return (int) vars.PlayerSelectCurseTechnique + " " + vars.PlayerSelectCurseTechniqueName + " " + (int) vars.PlayerSelectCurseTechniqueCost;
    }

    // The base mod runs a skill: "skill" set and the cursed technique effect, which ticks once.
    private static void skill(Host host, int skill) {
        host.player.getPersistentData().m_128347_("skill", skill);
        host.player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), 1, 0, false, false));
        host.tick();
    }

    // A zombie using the given skill hits the player.
    private static Mob hitBy(Host host, int skill, String name) {
        Mob mob = EntityType.ZOMBIE.m_20615_(host.level);
        mob.setPos(3.0D, 64.0D, 0.0D);
        if (name != null) {
            mob.m_6593_(Component.m_237113_(name));
        }
        host.level.m_7967_(mob);
        mob.getPersistentData().m_128347_("skill", skill);
        // The 1-damage hit comes with the mob's skill already set, since the record depends on
        // that value.
        host.player.m_6469_(mob.m_269291_().m_269333_(mob), 1.0F);
        return mob;
    }

    private static Mob capture(Host host, int skill, String name) {
        Mob mob = hitBy(host, skill, name);
        // A capture needs this order: the hit records the mob, 4380 arms, and the strike takes it.
        skill(host, 4380);
        host.player.attack(mob);
        host.tick(200);
        return mob;
    }

    private static String last(Host host) {
        List<String> received = host.received();
        // Fails with an index error when nothing was received.
        return received.get(received.size() - 1);
    }

    private static Mob vessel(Host host) {
        for (Entity entity : host.level.entities()) {
            if (entity.m_6095_() == JujutsucraftModEntities.ROZETSU_SHIKIGAMI_VESSEL.get()) {
                return (Mob) entity;
            }
        }
        return null;
    }

    private static int combatCooldown(Host host) {
        MobEffectInstance effect = host.player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
        // Gives the remaining ticks of the combat cooldown, or 0 when the effect is absent.
        return effect == null ? 0 : effect.m_19557_();
    }

    @Test
    void keyCyclesSlotsAndKeyOTogglesTheSpecialMode() throws Exception {
        Host host = start(0);
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            slots.add(press(host));
            if (slots.get(i) == 30) {
                assertEquals("30 腕 100", shown(host));
            }
        }
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 30, 31, 20, 0), slots);
        // Shift steps backward: from 0 to 20, then to 31.
        host.player.setShiftKeyDown(true);
        press(host);
        assertEquals("20 jujutsu.technique.rozetsu_domain 1250", shown(host));
        press(host);
        assertEquals("31 腕・弐 100", shown(host));
        host.player.setShiftKeyDown(false);
        // While DOMAIN_EXPANSION is active, the step from 31 lands on 21, the cancel-domain entry
        // costing 0, instead of 20.
        host.player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get(), 100, 0, false, false));
        press(host);
        assertEquals("21 jujutsu.technique.cancel_domain 0", shown(host));

        // With special mode on and nothing captured, slot 80 is the only entry, so a press stays
        // there.
        host.tick("O");
        host.tick();
        assertEquals("80 奸骨奪胎 1000", shown(host));
        assertEquals(80, press(host));
        host.tick("O");
        host.tick();
        // Turning the mode off drops the selection back to 0, and plain presses restart at 1.
        assertEquals("0 jujutsu.technique.attack1 0", shown(host));
        assertEquals(List.of("[朧絶] 専用切替モード: ON", "[朧絶] 専用切替モード: OFF"), host.received());
        assertEquals(1, press(host));
    }

    @Test
    void directSelectionFallsBackAndOldSlotsMoveAndShowEachTick() throws Exception {
        Host host = start(0);
        PlayerVariables vars = TestWorld.vars(host.player);
        // With noChangeTechnique set, a valid slot such as 6 stays chosen, while 12 and the
        // uncaptured 81 fall back to 0.
        vars.noChangeTechnique = true;
        vars.PlayerSelectCurseTechnique = 6;
        assertEquals(6, press(host));
        assertEquals("6 entity.jujutsucraft.rozetsu_shikigami_vessel 250", shown(host));
        for (int slot : new int[] {12, 81}) {
            vars.PlayerSelectCurseTechnique = slot;
            assertEquals(0, press(host));
        }

        // A stored slot in the old numbering moves up by 48, so 32 shows as 80 and 35 as 83, and
        // it is shown again each tick over the direct selection of 5.
        host.player.getPersistentData().m_128405_("JCRioRozetsuSelectedSlot", 32);
        host.tick();
        assertEquals("80 奸骨奪胎 1000", shown(host));
        vars.PlayerSelectCurseTechnique = 5;
        host.tick();
        assertEquals("80 奸骨奪胎 1000", shown(host));
        vars.PlayerSelectCurseTechnique = 35;
        host.player.getPersistentData().m_128405_("JCRioRozetsuSelectedSlot", 35);
        host.tick();
        assertEquals(83, (int) vars.PlayerSelectCurseTechnique);
        assertEquals(83, host.player.getPersistentData().m_128451_("JCRioRozetsuSelectedSlot"));
    }

    @Test
    void hitRecordsArmsAndCapturesOnTheRecordedAttacker() throws Exception {
        Host host = start(5000);
        skill(host, 4380);
        assertEquals("[奸骨奪胎] 先に相手の術式ダメージを受けて記録してください", last(host));
        // A hit by a mob using skill 206 records that mob by name.
        Mob caster = hitBy(host, 206, null);
        assertEquals("[奸骨奪胎] 術式を記録: " + ZOMBIE, last(host));
        skill(host, 4380);
        assertEquals("[奸骨奪胎] 記録した相手を攻撃してください", last(host));
        skill(host, 4380);
        assertEquals("[奸骨奪胎] クールタイム中です", last(host));

        // Striking any other mob while armed changes nothing and costs no energy.
        host.player.attack(hitBy(host, 0, "other"));
        assertEquals("[奸骨奪胎] 記録した相手を攻撃してください", last(host));
        assertEquals(5000, TestWorld.vars(host.player).PlayerCursePower);
        host.player.attack(caster);
        assertEquals("[奸骨奪胎] 器・" + ZOMBIE + " を獲得", last(host));
        // The capture costs 1000, taking energy from 5000 down to 4000, and its slot 81 costs 300
        // to use.
        assertEquals(4000, TestWorld.vars(host.player).PlayerCursePower);
        assertEquals(81, press(host));
        assertEquals("81 器・" + ZOMBIE + " 300", shown(host));
    }

    @Test
    void captureRules() throws Exception {
        Host host = start(500);
        // Hits with skills 202, 2120, 2121 and 4381 are not recorded.
        for (int skill : new int[] {202, 2120, 2121, 4381}) {
            hitBy(host, skill, null);
        }
        skill(host, 4380);
        assertEquals("[奸骨奪胎] 先に相手の術式ダメージを受けて記録してください", last(host));
        Mob caster = hitBy(host, 206, null);
        skill(host, 4380);
        host.player.attack(caster);
        // 500 energy falls short of the 1000 capture cost, but the armed state survives, so a
        // later strike with enough energy still captures.
        assertEquals("[奸骨奪胎] 呪力が足りません", last(host));
        TestWorld.vars(host.player).PlayerCursePower = 100000;
        host.player.attack(caster);
        assertEquals("[奸骨奪胎] 器・" + ZOMBIE + " を獲得", last(host));
        host.tick(200);

        capture(host, 206, "renamed");
        // The same skill again updates the existing vessel under its new name instead of taking a
        // slot.
        assertEquals("[奸骨奪胎] 器・renamed を更新", last(host));
        for (int skill = 207; skill < 214; skill++) {
            capture(host, skill, null);
        }
        assertEquals("[奸骨奪胎] 器・" + ZOMBIE + " を獲得", last(host));
        capture(host, 215, null);
        // Skill 206 plus skills 207 to 213 make eight vessels, so the ninth capture is refused and
        // presses cycle 81 to 88, then 80.
        assertEquals("[奸骨奪胎] 器の枠がいっぱいです", last(host));
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            slots.add(press(host));
        }
        assertEquals(List.of(81, 82, 83, 84, 85, 86, 87, 88, 80), slots);

        host.tick(400);
        skill(host, 4380);
        // After 400 more ticks no record is left, so arming asks for a new hit.
        assertEquals("[奸骨奪胎] 先に相手の術式ダメージを受けて記録してください", last(host));
    }

    @Test
    void vesselSpawnsFightsCastsAndLives3600Ticks() throws Exception {
        Host host = start(1300);
        Mob enemy = capture(host, 206, null);
        enemy.setPos(10.0D, 64.0D, 0.0D);
        skill(host, 4381);
        assertEquals("[器] 器・" + ZOMBIE + " を顕現", last(host));
        // 1300 less 1000 for the capture leaves 300, exactly the summon cost, so energy ends at 0.
        assertEquals(0, TestWorld.vars(host.player).PlayerCursePower);
        Mob vessel = vessel(host);
        assertEquals("器・" + ZOMBIE, vessel.m_7755_().getString());
        assertEquals(500.0F, vessel.m_21223_());
        assertEquals(500.0F, vessel.m_21233_());
        assertEquals(host.player.m_20149_(), vessel.getPersistentData().m_128461_("OWNER_UUID"));
        assertEquals(100, combatCooldown(host));

        host.tick(58);
        // By 1 + 58 = 59 ticks after the summon, the vessel has reached the moved enemy.
        assertEquals(enemy, vessel.m_5448_());
        assertTrue(vessel.m_20270_(enemy) < 1.0F);
        assertEquals(0.0D, vessel.getPersistentData().m_128459_("skill_used"));
        host.tick(101);
        // After 101 more ticks, it has cast the recorded skill, 206.
        assertEquals(206.0D, vessel.getPersistentData().m_128459_("skill_used"));
        host.tick(3600 - 161);
        // The vessel is alive after 1 + 58 + 101 + 3439 = 3599 ticks; the 3600th tick ends it and
        // removes it from the level.
        assertTrue(vessel.m_6084_());
        host.tick();
        assertFalse(vessel.m_6084_());
        assertNull(vessel(host));
    }

    @Test
    void vesselSlotUseDismissesRefusesDeletesAndDeathRules() throws Exception {
        Host host = start(100000);
        capture(host, 206, null);
        skill(host, 4381);
        Mob unloaded = vessel(host);
        // Unloading the vessel for a tick and adding it back must not break the link, since the
        // next 4381 still dismisses it.
        host.level.removeEntity(unloaded);
        host.tick();
        host.level.m_7967_(unloaded);
        TestWorld.vars(host.player).PlayerCursePower = 299;
        skill(host, 4381);
        // Dismissing needs no energy: it works with 299, below the 300 cost.
        assertEquals("[器] 器・" + ZOMBIE + " を解除", last(host));
        assertNull(vessel(host));
        skill(host, 4381);
        assertEquals("[器] クールタイム中です", last(host));
        host.tick(100);
        skill(host, 4381);
        assertEquals("[器] 呪力が足りません", last(host));
        // A refused summon leaves the energy untouched.
        assertEquals(299, TestWorld.vars(host.player).PlayerCursePower);

        TestWorld.vars(host.player).PlayerCursePower = 600;
        skill(host, 4381);
        vessel(host).m_6074_();
        // A killed vessel raises the combat cooldown to 1200 ticks, against 100 after a summon.
        assertEquals(1200, combatCooldown(host));
        host.tick(1200);
        skill(host, 4381);
        Mob vessel = vessel(host);
        host.player.setShiftKeyDown(true);
        skill(host, 4381);
        // Shift with 4381 deletes the vessel slot and kills the summoned vessel, so the list falls
        // back to 80.
        assertEquals("[器] 器・" + ZOMBIE + " を削除", last(host));
        assertFalse(vessel.m_6084_());
        assertEquals(80, press(host));

        host.player.setShiftKeyDown(false);
        TestWorld.vars(host.player).PlayerCursePower = 1300;
        capture(host, 207, null);
        skill(host, 4381);
        vessel = vessel(host);
        // The owner's death takes the vessel with it.
        host.player.m_6074_();
        host.tick();
        assertFalse(vessel.m_6084_());
    }
}
