/*
 * Tests techniques 118 and 119 by driving the base mod's change-technique key procedure and its
 * cursed-technique effect. world() builds a fresh Host with the technique and curse power already
 * set. press() and skill() then act as the player would, and the remaining helpers read back curse
 * power, entities, inventory counts and title packets. The tests check the slot cycling order and
 * its costs by grade, possession of a summoned mob and the penalty when it ends, item grants with
 * their grade and power limits, and the messages sent on refusal.
 */
package com.midevex.jujutsucraftrio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import standin.Host;

class Techniques118And119Test {
    /**
     * Each call starts its own Host, so tests share no world state. The technique and power are
     * written into the player variables before any key or skill runs.
     */
    static Host world(int technique, double cursePower) throws Exception {
        Host host = TestWorld.start();
        TestWorld.vars(host.player).PlayerCurseTechnique = technique;
        TestWorld.vars(host.player).PlayerCursePower = cursePower;
        return host;
    }

    // The change-technique key, as the base mod runs it; gives "slot name cost" after each press.
    static List<String> press(Host host, int times) {
        List<String> got = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            // The procedure reads the player's variables and writes back the selected slot, name
            // and cost, which the next lines read. The int casts drop the fraction of the double
            // fields, so a cost of 3000.0 is recorded as 3000.
            KeyChangeTechniqueOnKeyPressedProcedure.execute(host.level, 0, 64, 0, host.player);
            PlayerVariables vars = TestWorld.vars(host.player);
            got.add((int) vars.PlayerSelectCurseTechnique + " " + vars.PlayerSelectCurseTechniqueName + " " + (int) vars.PlayerSelectCurseTechniqueCost);
        }
        return got;
    }

    // The cursed technique effect ticking once with "skill" set.
    static void skill(Host host, double skill) {
        host.player.getPersistentData().m_128347_("skill", skill);
        // The effect is given for a single tick. The one host tick that follows makes it act once
        // on the "skill" value stored just above.
        host.player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), 1, 0, false, false));
        host.tick();
    }

    static double cursePower(Host host) {
        return TestWorld.vars(host.player).PlayerCursePower;
    }

    static List<Object> entities(Host host, Class<?> type) {
        // isInstance also matches subclasses, so Mob.class picks up every mob in the level. The
        // result is compared against List.of() in the tests.
        return host.level.entities().stream().filter(type::isInstance).map(e -> (Object) e).toList();
    }

    static int count(ServerPlayer player, Item item) {
        return player.getInventory().count(new ItemStack(item, 1));
    }

    static List<String> titles(ServerPlayer player) {
        // Only title and subtitle packets are kept, in the order they were sent. Every other
        // packet maps to null and is filtered out.
        return player.f_8906_.sent.stream().map(p -> p instanceof ClientboundSetTitleTextPacket t ? t.text().getString()
                : p instanceof ClientboundSetSubtitleTextPacket s ? s.text().getString() : null).filter(Objects::nonNull).toList();
    }

    @Test
    void key118CyclesSlotsBackwardsAndWithDomainOrSecondTechnique() throws Exception {
        // Without shift the slots run 1, 2, 5, 6, 10, 20, 0 and then wrap. With shift the same
        // order runs backwards.
        Host host = world(118, 0);
        assertEquals(List.of("1 jujutsu.technique.attack2 0", "2 jujutsu.technique.attack3 0", "5 降霊・物理 120", "6 降霊・術式 150",
                "10 降霊・禪院甚爾 3000", "20 降霊・領域 1200", "0 jujutsu.technique.attack1 0"), press(host, 7));
        host.player.setShiftKeyDown(true);
        assertEquals(List.of("20 降霊・領域 1200", "10 降霊・禪院甚爾 3000"), press(host, 2));
        // Once the special grade is awarded and a domain expansion is active, slot 21 appears
        // between 20 and 0 in both directions. The same special grade also raises slot 10's cost
        // from 3000 to 4000.
        TestWorld.award(host.player, "jujutsucraft:sorcerer_grade_special");
        host.player.setShiftKeyDown(false);
        host.player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get(), 100, 0, false, false));
        assertEquals(List.of("21 jujutsu.technique.cancel_domain 0", "0 jujutsu.technique.attack1 0"), press(host, 2));
        host.player.setShiftKeyDown(true);
        assertEquals(List.of("21 jujutsu.technique.cancel_domain 0", "10 降霊・禪院甚爾 4000"), press(host, 2));

        // With technique 5 as the main one and 118 as the second, a backwards press from slot 10
        // lands on 118's slot 6. When SecondTechnique is off, the next press shows technique 5's
        // own slot 5 instead.
        PlayerVariables vars = TestWorld.vars(host.player);
        vars.SecondTechnique = true;
        vars.PlayerCurseTechnique = 5;
        vars.PlayerCurseTechnique2 = 118;
        assertEquals(List.of("6 降霊・術式 150"), press(host, 1));
        vars.SecondTechnique = false;
        assertEquals(List.of("5 jujutsu.technique.5.5 0"), press(host, 1));
    }

    @Test
    void key118AppliesTheSlotDirectlyOrSetsNothingWithALoudspeaker() throws Exception {
        Host host = world(118, 0);
        PlayerVariables vars = TestWorld.vars(host.player);
        // With noChangeTechnique set, the press keeps slot 10 and only fills in that slot's name
        // and cost.
        vars.noChangeTechnique = true;
        vars.PlayerSelectCurseTechnique = 10;
        assertEquals(List.of("10 降霊・禪院甚爾 3000"), press(host, 1));
        vars.noChangeTechnique = false;
        host.player.setMainHandItem(new ItemStack(JujutsucraftModItems.LOUDSPEAKER.get(), 1));
        // With the loudspeaker in the main hand, both presses report slot 20, so the second press
        // leaves the selection where the first one put it.
        assertEquals(List.of("20 降霊・領域 1200", "20 降霊・領域 1200"), press(host, 2));
    }

    @Test
    void toji118PossessesThenEndsWithThePenalty() throws Exception {
        Host host = world(118, 5000);
        ServerPlayer player = host.player;
        // The summoned flag on "nearer" excludes it, even though it is the closest mob. "far",
        // about 80 blocks away, is outside the search, so "near" should become the target.
        Mob near = EntityType.ZOMBIE.m_20615_(host.level);
        Mob nearer = EntityType.ZOMBIE.m_20615_(host.level);
        Mob far = EntityType.ZOMBIE.m_20615_(host.level);
        near.setPos(10, 64, 0);
        nearer.setPos(3, 64, 0);
        nearer.getPersistentData().m_128379_("JCRioSummonedToji", true);
        far.setPos(1, 64, 80);
        List.of(near, nearer, far).forEach(host.level::m_7967_);

        // Possession costs 3000, so 5000 becomes 2000.
        skill(host, 11810);
        assertEquals(2000, cursePower(host));
        Mob toji = (Mob) player.getCamera();
        assertTrue(toji.getPersistentData().m_128471_("JCRioSummonedToji"));
        assertEquals(GameType.SPECTATOR, player.f_8941_.m_9290_());
        assertTrue(player.m_21023_(MobEffects.f_19610_));
        // One tick in skill() plus these 9 gives the mob time to pick its target and receive its
        // boosted attributes.
        host.tick(9);
        assertSame(near, toji.m_5448_());
        assertEquals(4.0, toji.m_21133_(Attributes.f_22281_));
        double speed = toji.m_21133_(Attributes.f_22279_);
        double range = toji.m_21133_(Attributes.f_22277_);
        assertTrue(speed > 0.25 && range > 16);

        near.m_146870_();
        toji.m_7678_(20, 64, 5, 0, 0);
        // After 1 + 9 + 2390 = 2400 ticks the player is still possessing. Removing the target
        // clears the mob's target but leaves its speed and range unchanged.
        host.tick(2390);
        assertSame(toji, player.getCamera());
        assertSame(null, toji.m_5448_());
        assertEquals(speed, toji.m_21133_(Attributes.f_22279_));
        assertEquals(range, toji.m_21133_(Attributes.f_22277_));
        // The next tick ends the possession. The player returns to survival at the mob's last
        // position with 1 health and 0 power, and gets three effects lasting 100 ticks each. The
        // mob dies without dropping items and no message is sent.
        host.tick();
        assertEquals(GameType.SURVIVAL, player.f_8941_.m_9290_());
        assertSame(player, player.getCamera());
        assertEquals(List.of(20.0, 64.0, 5.0), List.of(player.m_20185_(), player.m_20186_(), player.m_20189_()));
        assertEquals(1.0F, player.m_21223_());
        assertEquals(0, cursePower(host));
        assertFalse(player.m_21023_(MobEffects.f_19610_));
        for (MobEffect effect : List.of(MobEffects.f_19597_, MobEffects.f_19603_, MobEffects.f_19613_)) {
            assertEquals(100, player.m_21124_(effect).m_19557_());
        }
        assertEquals(128, player.m_21124_(MobEffects.f_19603_).getAmplifier());
        assertFalse(toji.m_6084_());
        assertEquals(List.of(), entities(host, ItemEntity.class));
        assertEquals(List.of(), host.received());
    }

    @Test
    void toji118KilledMidPossessionMovesThePlayerToItWithThePenalty() throws Exception {
        Host host = world(118, 5000);
        ServerPlayer player = host.player;
        skill(host, 11810);
        Mob toji = (Mob) player.getCamera();
        toji.m_7678_(20, 64, 5, 0, 0);
        // Killing the mob during possession ends it at once. The same penalty applies, and the
        // player is moved to where the mob stood.
        toji.m_6074_();
        host.tick();
        assertEquals(GameType.SURVIVAL, player.f_8941_.m_9290_());
        assertEquals(List.of(20.0, 64.0, 5.0), List.of(player.m_20185_(), player.m_20186_(), player.m_20189_()));
        assertEquals(1.0F, player.m_21223_());
        assertEquals(0, cursePower(host));
        assertTrue(List.of(MobEffects.f_19597_, MobEffects.f_19603_, MobEffects.f_19613_).stream().allMatch(player::m_21023_));
    }

    @Test
    void toji118RefusedWhenShortOrPossessingAndKilledOnLogout() throws Exception {
        // 2999 is one short of the 3000 cost, so the skill sends a refusal, spends nothing and
        // spawns no mob.
        Host host = world(118, 2999);
        skill(host, 11810);
        assertEquals(List.of("呪力が足りません"), host.received());
        assertEquals(2999, cursePower(host));
        assertEquals(GameType.SURVIVAL, host.player.f_8941_.m_9290_());
        assertEquals(List.of(), entities(host, Mob.class));

        // At special grade the cost is 4000, so 5000 becomes 1000. The second use does not spawn a
        // second mob.
        TestWorld.award(host.player, "jujutsucraft:sorcerer_grade_special");
        TestWorld.vars(host.player).PlayerCursePower = 5000;
        skill(host, 11810);
        skill(host, 11810);
        assertEquals(1000, cursePower(host));
        List<Object> tojis = entities(host, Mob.class);
        assertEquals(1, tojis.size());
        assertEquals(List.of("呪力が足りません"), host.received());

        // Removing the player from the player list kills the possessed mob, and it leaves no item
        // drops.
        host.server.m_6846_().remove(host.player);
        assertFalse(((Mob) tojis.get(0)).m_6084_());
        assertEquals(List.of(), entities(host, ItemEntity.class));
    }

    @Test
    void random118SkillsReachTheBaseProcedure() throws Exception {
        Host host = world(118, 0);
        // Skills 11805 and 11806 each hand one randomly picked number from their constant array on
        // to the base procedure, which stores it under skill_used.
        skill(host, 11805);
        double used = host.player.getPersistentData().m_128459_("skill_used");
        assertTrue(Arrays.stream(RioConstants.PHYSICAL_SKILLS).anyMatch(s -> s == used), "" + used);
        skill(host, 11806);
        double technique = host.player.getPersistentData().m_128459_("skill_used");
        assertTrue(Arrays.stream(RioConstants.TECHNIQUE_SKILLS).anyMatch(s -> s == technique), "" + technique);
        Set<Double> domains = new HashSet<>();
        // A domain pick s is stored as s * 100 + 20, so an entry of 5 would show up as 520. Four
        // tries must yield more than one distinct value, so the pick has to vary.
        for (int i = 0; i < 4; i++) {
            skill(host, 11820);
            domains.add(host.player.getPersistentData().m_128459_("skill_used"));
        }
        assertTrue(domains.stream().allMatch(d -> Arrays.stream(RioConstants.DOMAIN_SKILLS).anyMatch(s -> s * 100 + 20 == d)), "" + domains);
        assertTrue(domains.size() > 1, "" + domains);
        assertTrue(host.player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()));
    }

    @Test
    void key119CyclesWithCostsByGrade() throws Exception {
        // Below special grade, slots 5, 6, 7 and 10 cost 600, 800, 800 and 1000. At special grade,
        // slot 10 costs 4000 and slot 7 costs 3000.
        Host host = world(119, 0);
        assertEquals(List.of("1 jujutsu.technique.attack2 0", "2 jujutsu.technique.attack3 0", "5 構築・拳銃 600", "6 構築・弾丸 800",
                "7 構築・釈魂刀 800", "10 全部壊して 1000", "0 jujutsu.technique.attack1 0"), press(host, 7));
        TestWorld.award(host.player, "jujutsucraft:sorcerer_grade_special");
        host.player.setShiftKeyDown(true);
        assertEquals(List.of("10 全部壊して 4000", "7 構築・釈魂刀 3000"), press(host, 2));
    }

    @Test
    void items119ByGradeCostAndSpace() throws Exception {
        Host host = world(119, 100000);
        ServerPlayer player = host.player;
        // The pistol needs no grade and costs 600, so 100000 becomes 99400. Bullets and the katana
        // are refused without grade 3, and each refusal sends a message.
        skill(host, 11905);
        assertEquals(1, count(player, JujutsucraftModItems.PISTOL.get()));
        assertEquals(99400, cursePower(host));
        skill(host, 11906);
        skill(host, 11907);
        assertEquals(List.of("3級呪術師から使用できます", "3級呪術師から使用できます"), host.received());
        assertEquals(0, count(player, JujutsucraftModItems.ITEM_BULLET.get()) + count(player, JujutsucraftModItems.SPLIT_SOUL_KATANA.get()));
        int bullets = 0;
        // Each grade gives its own bullet count for the same cost of 800. The running total is 1,
        // 6, 16, 31, 51 and then 115 at special grade.
        for (String grade : List.of("3:1", "2_semi:5", "2:10", "1_semi:15", "1:20", "special:64")) {
            TestWorld.award(player, "jujutsucraft:sorcerer_grade_" + grade.split(":")[0]);
            double before = cursePower(host);
            skill(host, 11906);
            bullets += Integer.parseInt(grade.split(":")[1]);
            assertEquals(bullets, count(player, JujutsucraftModItems.ITEM_BULLET.get()), grade);
            assertEquals(before - 800, cursePower(host));
        }
        double before = cursePower(host);
        // At special grade the katana costs 3000, not the 800 the key menu shows below that grade.
        skill(host, 11907);
        assertEquals(1, count(player, JujutsucraftModItems.SPLIT_SOUL_KATANA.get()));
        assertEquals(before - 3000, cursePower(host));
        // Skill 11901 is not one of this technique's items, so it passes on unchanged to
        // skill_used.
        skill(host, 11901);
        assertEquals(11901, player.getPersistentData().m_128459_("skill_used"));

        // With all 36 main slots filled with full stacks, the next pistol has no room and is
        // dropped as an item entity.
        for (int i = 0; i < 36; i++) {
            player.getInventory().items.set(i, new ItemStack(JujutsucraftModItems.LOUDSPEAKER.get(), 64));
        }
        skill(host, 11905);
        assertSame(JujutsucraftModItems.PISTOL.get(), ((ItemEntity) entities(host, ItemEntity.class).get(0)).getItem().m_41720_());
        // 599 is below the pistol's 600. The refusal is the third message and no second item
        // entity appears.
        TestWorld.vars(player).PlayerCursePower = 599;
        skill(host, 11905);
        assertEquals("呪力が足りません", host.received().get(2));
        assertEquals(3, host.received().size());
        assertEquals(1, entities(host, ItemEntity.class).size());
    }

    @Test
    void katana119BelowSpecialGradeDropsAndKills() throws Exception {
        // At grade 1 the katana costs 800, so 1000 becomes 200. It is dropped as an entity rather
        // than given, and the player dies.
        Host host = world(119, 1000);
        TestWorld.award(host.player, "jujutsucraft:sorcerer_grade_1");
        skill(host, 11907);
        assertEquals(200, cursePower(host));
        assertSame(JujutsucraftModItems.SPLIT_SOUL_KATANA.get(), ((ItemEntity) entities(host, ItemEntity.class).get(0)).getItem().m_41720_());
        assertFalse(host.player.m_6084_());
    }

    @Test
    void mai119PossessesWithTitlesToEveryPlayerAndAFollowUpOnce() throws Exception {
        Host host = world(119, 5000);
        // The second player stands far from the first, yet receives the same titles.
        ServerPlayer other = host.server.m_6846_().placeNewPlayer(host.level, 200, 64, 200);
        skill(host, 11910);
        // Below special grade this skill costs 1000, so 5000 becomes 4000.
        assertEquals(4000, cursePower(host));
        Mob mai = (Mob) host.player.getCamera();
        assertEquals("禪院真衣（死滅回遊）", mai.m_7755_().getString());
        assertEquals(GameType.SPECTATOR, host.player.f_8941_.m_9290_());
        List<String> first = List.of("真衣", "【呪力もなにもかも私が持っていってあげるから】");
        assertEquals(first, titles(host.player));
        assertEquals(first, titles(other));
        // The follow-up title pair has not been sent after 70 ticks, has been sent by tick 90, and
        // is sent only once.
        host.tick(70);
        assertEquals(first, titles(other));
        host.tick(20);
        List<String> both = List.of("真衣", "【呪力もなにもかも私が持っていってあげるから】", "真衣", "【全部壊して】");
        assertEquals(both, titles(other));
        // After 1 + 70 + 20 + 1109 = 1200 ticks the player is still a spectator. The next tick
        // returns them to survival with 1 health, and the mob is dead.
        host.tick(1109);
        assertEquals(both, titles(host.player));
        assertEquals(GameType.SPECTATOR, host.player.f_8941_.m_9290_());
        host.tick();
        assertEquals(GameType.SURVIVAL, host.player.f_8941_.m_9290_());
        assertEquals(1.0F, host.player.m_21223_());
        assertFalse(mai.m_6084_());

        // At special grade the same skill costs 4000, so 4500 becomes 500.
        Host special = world(119, 4500);
        TestWorld.award(special.player, "jujutsucraft:sorcerer_grade_special");
        skill(special, 11910);
        assertEquals(500, cursePower(special));
    }
}
