/*
 * Tests the add-on's "L" multiplier key on technique 6 selections and how the chosen multiplier
 * changes summons and domain expansion. Each test starts a fresh Host with technique 6 and 10000
 * power. select() picks a slot through TechniqueDecideProcedure, and pressL() cycles the selected
 * slot's multiplier 1, 2, 3, 4, 1. The tests check the shown and spent costs, the number and
 * strength of summoned mobs, the refund when an elephant leaves, and the domain's built radius
 * together with its restoration.
 */
package com.midevex.jujutsucraftrio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.midevex.jujutsucraftrio.event.RioRabbitBoostHandler;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.SummonMaxElephantProcedure;
import net.mcreator.jujutsucraft.procedures.SummonNueProcedure;
import net.mcreator.jujutsucraft.procedures.SummonRabbitEscapeProcedure;
import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

class TenShadowsAndDomainTest {
    private Host host;
    private JujutsucraftModVariables.PlayerVariables vars;

    @BeforeEach
    void start() throws Exception {
        host = TestWorld.start();
        vars = TestWorld.vars(host.player);
        vars.PlayerCurseTechnique = 6;
        vars.PlayerCursePower = 10000;
    }

    private void select(double cost, int slot, String name) {
        // Runs the selection the way the base mod does, so the cost and name fields start from the
        // given base values before any multiplier is applied.
        TechniqueDecideProcedure.execute(host.player, false, false, cost, 6, slot, name);
    }

    private void pressL(int times) {
        for (int i = 0; i < times; i++) {
            // Each press is followed by a plain tick, so the next "L" arrives as a separate press.
            host.tick("L");
            host.tick();
        }
    }

    private List<Mob> mobs(EntityType<Mob> type) {
        // Matches the exact entity type, not subclasses.
        return host.level.entities().stream().filter(entity -> entity.m_6095_() == type).map(Mob.class::cast).toList();
    }

    private Mob zombie(double x, double y, double health) {
        Mob zombie = EntityType.ZOMBIE.m_20615_(host.level);
        // Raising max health before setting health lets the tests use values above the default
        // maximum, such as 1000.
        zombie.m_21051_(Attributes.f_22276_).m_22100_(health);
        zombie.m_21153_((float) health);
        zombie.m_7678_(x, y, 0.5, 0, 0);
        host.level.m_7967_(zombie);
        return zombie;
    }

    private void useSkill(double skill) {
        host.player.getPersistentData().m_128347_("skill", skill);
        // The effect lasts 5 ticks, and two host ticks let the "skill" value stored above act.
        host.player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), 5, 0, false, false));
        host.tick(2);
    }

    @Test
    void keyLCyclesTheRabbitMultiplierAndTheSelectionShowsIt() {
        // At ×2 the shown cost doubles to 200 and the name gains a "×2" suffix. Cycling back to ×1
        // restores the base cost, which is kept in the separate origin field, and the bare name.
        select(100, 12, "脱兎");
        host.tick("L");
        assertEquals(200.0, vars.PlayerSelectCurseTechniqueCost);
        assertEquals("脱兎 §r×2", vars.PlayerSelectCurseTechniqueName);
        host.tick();
        pressL(3);
        assertEquals(List.of("[倍率操作] 脱兎倍率: 2倍", "[倍率操作] 脱兎倍率: 3倍", "[倍率操作] 脱兎倍率: 4倍", "[倍率操作] 脱兎倍率: 1倍"),
                host.received());
        assertEquals(100.0, vars.PlayerSelectCurseTechniqueCost);
        assertEquals(100.0, vars.PlayerSelectCurseTechniqueCostOrgin);
        assertEquals("脱兎", vars.PlayerSelectCurseTechniqueName);
    }

    @Test
    void keyLCyclesTheMultiplierOfWhatIsSelectedElseTheCurtains() {
        // Each summon slot keeps its own multiplier and message label. At ×4 the domain costs 800,
        // which is 500 × 1.6.
        select(300, 13, "鵺");
        pressL(4);
        select(200, 15, "満象");
        pressL(4);
        select(500, 20, "領域展開");
        pressL(3);
        assertEquals(800.0, vars.PlayerSelectCurseTechniqueCost);
        assertEquals("領域展開 §r×4", vars.PlayerSelectCurseTechniqueName);
        pressL(1);
        // Slot 5 has no multiplier of its own, so L cycles a separate multiplier instead and the
        // shown cost stays at 100.
        select(100, 5, "jujutsu.technique.6.5");
        pressL(1);
        List<String> expected = new ArrayList<>();
        for (String name : List.of("鵺", "満象", "領域")) {
            for (int n : new int[] { 2, 3, 4, 1 }) {
                expected.add("[倍率操作] " + name + "倍率: " + n + "倍");
            }
        }
        expected.add("[倍率操作] 帳倍率: 2倍");
        assertEquals(expected, host.received());
        assertEquals(100.0, vars.PlayerSelectCurseTechniqueCost);
    }

    @Test
    void anotherSelectionUsesItsOwnValuesAndItsOwnMultiplier() {
        select(100, 12, "脱兎");
        pressL(1);
        // Selecting another slot shows its own base values. Returning to the rabbit slot restores
        // its ×2, so summoning costs 200.
        select(300, 13, "鵺");
        host.tick();
        assertEquals(List.of(300.0, "鵺"), List.of(vars.PlayerSelectCurseTechniqueCost, vars.PlayerSelectCurseTechniqueName));
        pressL(1);
        select(100, 12, "脱兎");
        SummonRabbitEscapeProcedure.execute(host.level, 0.5, 64, 0.5, host.player);
        assertEquals(10000 - 200, vars.PlayerCursePower);
        host.tick();
        assertEquals(List.of(200.0, "脱兎 §r×2"), List.of(vars.PlayerSelectCurseTechniqueCost, vars.PlayerSelectCurseTechniqueName));

        select(500, 20, "領域展開");
        pressL(1);
        vars.PlayerCurseTechnique = 5;
        // The domain multiplier of ×2 still applies to technique 5's domain: 450 × 1.2 = 540. This
        // matches ×4 giving 1.6, or 1 + 0.2 per step above ×1.
        TechniqueDecideProcedure.execute(host.player, false, false, 450, 5, 20, "領域展開");
        host.tick();
        assertEquals(540.0, vars.PlayerSelectCurseTechniqueCost, 1e-9);
    }

    @Test
    void rabbitEscapeAtX3LeavesSixOwnedRabbitsForThreeTimesTheCost() {
        // At ×3 the summon gives six rabbits, all tagged with the player's UUID, and costs 3 ×
        // 100.
        select(100, 12, "脱兎");
        pressL(2);
        SummonRabbitEscapeProcedure.execute(host.level, 0.5, 64, 0.5, host.player);
        List<Mob> rabbits = mobs(JujutsucraftModEntities.RABBIT_ESCAPE.get());
        assertEquals(6, rabbits.size());
        assertTrue(rabbits.stream().allMatch(rabbit -> host.player.m_20149_().equals(rabbit.getPersistentData().m_128461_("OWNER_UUID"))));
        assertEquals(10000 - 300, vars.PlayerCursePower);
    }

    @Test
    void heavyRabbitsNeedGradeThreeAndGrowAtSpecialGrade() {
        select(100, 12, "脱兎");
        // With shift held and no grade, two rabbits come for the base 100.
        host.player.setShiftKeyDown(true);
        SummonRabbitEscapeProcedure.execute(host.level, 0.5, 64, 0.5, host.player);
        assertEquals(2, mobs(JujutsucraftModEntities.RABBIT_ESCAPE.get()).size());
        assertEquals(9900.0, vars.PlayerCursePower);

        // Grade 3 unlocks the heavy advancement and renames the slot. At ×2 the heavy summon costs
        // 800 and gives 8 rabbits, so 9900 becomes 9100.
        TestWorld.award(host.player, "jujutsucraft:sorcerer_grade_3");
        host.tick();
        assertTrue(host.player.m_8960_().m_135996_(host.server.m_129889_()
                .m_136041_(new ResourceLocation("jujutsucraftrio:rabbit_escape_heavy"))).m_8193_());
        assertEquals("§l脱兎・重", vars.PlayerSelectCurseTechniqueName);
        pressL(1);
        assertEquals(800.0, vars.PlayerSelectCurseTechniqueCost);
        mobs(JujutsucraftModEntities.RABBIT_ESCAPE.get()).forEach(Entity::m_146870_);
        SummonRabbitEscapeProcedure.execute(host.level, 0.5, 64, 0.5, host.player);
        assertEquals(8, mobs(JujutsucraftModEntities.RABBIT_ESCAPE.get()).size());
        assertEquals(9100.0, vars.PlayerCursePower);

        // At special grade the same ×2 heavy summon gives 16 rabbits with 12 health and 0.45
        // speed, again for 800.
        TestWorld.award(host.player, "jujutsucraft:sorcerer_grade_special");
        mobs(JujutsucraftModEntities.RABBIT_ESCAPE.get()).forEach(Entity::m_146870_);
        SummonRabbitEscapeProcedure.execute(host.level, 0.5, 64, 0.5, host.player);
        List<Mob> special = mobs(JujutsucraftModEntities.RABBIT_ESCAPE.get());
        assertEquals(16, special.size());
        assertTrue(special.stream().allMatch(rabbit -> rabbit.m_21233_() == 12.0F && rabbit.m_21223_() == 12.0F
                && Math.abs(rabbit.m_21133_(Attributes.f_22279_) - 0.45) < 1e-9));
        assertEquals(8300.0, vars.PlayerCursePower);
    }

    @Test
    void maxElephantAtX3CostsGrowsRisesDashesAndGivesTheExtraBack() {
        // At ×3 the elephant costs 600, so 10000 becomes 9400. It spawns at the player's height,
        // with 200 max health, 16 attack and a height scale of 5.
        select(200, 15, "満象");
        pressL(2);
        host.tick("I");
        host.player.m_7678_(0.5, 74, 3.5, 0, 0);
        SummonMaxElephantProcedure.execute(host.level, 0.5, 64, 0.5, host.player);
        Mob elephant = mobs(JujutsucraftModEntities.MAX_ELEPHANT.get()).get(0);
        assertEquals(9400.0, vars.PlayerCursePower);
        assertEquals(74.0, elephant.m_20186_());
        assertEquals(200.0, elephant.m_21233_());
        assertEquals(16.0, elephant.m_21133_(Attributes.f_22281_), 1e-9);
        assertTrue(host.server.m_129892_().runs.stream().anyMatch((Commands.Run run) -> run.source().entity == elephant
                && run.command().equals("scale multiply pehkui:height 5.0000 @s")));

        // The first tick hits the target. After a further 20 ticks, the next 30 deal no damage,
        // and the following 10 hit again. The rider's health is untouched.
        Mob zombie = zombie(4.5, 74, 1000);
        elephant.m_6710_(zombie);
        host.tick();
        float afterFirstDash = zombie.m_21223_();
        assertTrue(afterFirstDash < 1000.0F);
        host.tick(20);
        float afterCharge = zombie.m_21223_();
        host.tick(30);
        assertEquals(afterCharge, zombie.m_21223_());
        host.tick(10);
        assertTrue(zombie.m_21223_() < afterCharge);
        assertEquals(20.0F, host.player.m_21223_());

        // Despawning returns the 400 spent above the base cost: 9400 + 400 = 9800. Re-adding and
        // removing the same elephant returns nothing more.
        elephant.getPersistentData().m_128379_("flag_despawn", true);
        elephant.m_146870_();
        // Leaving a second time gives nothing more.
        host.level.m_7967_(elephant);
        host.level.removeEntity(elephant);
        assertEquals(9800.0, vars.PlayerCursePower);
    }

    @Test
    void nueInSpecialModeChargesAtOnceFartherAtHigherMultiplier() {
        // At ×1 the Nue leaves a target 5 blocks away untouched. At ×3 it hits the target at once,
        // and the two summons cost 300 + 900.
        select(300, 13, "鵺");
        host.tick("I");
        Mob zombie = zombie(5.5, 64, 100);
        SummonNueProcedure.execute(host.level, 0.5, 64, 0.5, host.player);
        assertEquals(100.0F, zombie.m_21223_());
        mobs(JujutsucraftModEntities.NUE.get()).forEach(Entity::m_146870_);
        pressL(2);
        SummonNueProcedure.execute(host.level, 0.5, 64, 0.5, host.player);
        assertTrue(zombie.m_21223_() < 100.0F);
        assertEquals(10000 - 300 - 900, vars.PlayerCursePower);
    }

    @Test
    void nueWaitsForATargetAndARiderSteersIt() {
        select(300, 13, "鵺");
        pressL(2);
        host.tick("I");
        // While ridden with PRESS_W set, the Nue at ×3 moves 1.05 × 2.25 blocks in z per tick.
        // Without a rider's input it attacks a target 5 blocks away within a tick.
        SummonNueProcedure.execute(host.level, 0.5, 64, 0.5, host.player);
        Mob nue = mobs(JujutsucraftModEntities.NUE.get()).get(0);
        host.player.startRiding(nue);
        host.player.getPersistentData().m_128379_("PRESS_W", true);
        double z = nue.m_20189_();
        host.tick();
        assertEquals(1.05 * 2.25, nue.m_20189_() - z, 1e-6);

        host.player.getPersistentData().m_128379_("PRESS_W", false);
        Mob zombie = zombie(nue.m_20185_() + 5, nue.m_20186_(), 100);
        host.tick();
        assertTrue(zombie.m_21223_() < 100.0F);
    }

    @Test
    void domainAtX4DoublesTheRadiusWhileBuiltAndCostsBaseTimes1point6() {
        // At ×4 the domain costs 800 and builds out to x = 32, twice 16, while the stored radius
        // stays 16 after building and three more ticks.
        select(500, 20, "領域展開");
        pressL(3);
        useSkill(620);
        assertEquals(10000 - 800, vars.PlayerCursePower);
        assertTrue(host.level.blocks().containsKey(new BlockPos(32, 64, 0)));
        assertEquals(16.0, JujutsucraftModVariables.MapVariables.get(host.level).DomainExpansionRadius);
        host.tick(3);
        assertEquals(16.0, JujutsucraftModVariables.MapVariables.get(host.level).DomainExpansionRadius);

        // Begin and end overrides interleaved for two players still leave the shared radius at 16.
        ServerPlayer other = host.server.m_6846_().placeNewPlayer(host.level, 0.5, 64, 0.5);
        other.getPersistentData().m_128405_("JCRioDomainMultiplier", 2);
        RioRabbitBoostHandler.beginDomainRadiusOverride(host.level, host.player);
        RioRabbitBoostHandler.beginDomainRadiusOverride(host.level, other);
        RioRabbitBoostHandler.endDomainRadiusOverride(host.level, host.player);
        RioRabbitBoostHandler.endDomainRadiusOverride(host.level, other);
        assertEquals(16.0, JujutsucraftModVariables.MapVariables.get(host.level).DomainExpansionRadius);
    }

    @Test
    void domainAtX1ChangesNothing() {
        // At ×1 the domain costs the base 500, builds to x = 16 and leaves the radius at 16.
        select(500, 20, "領域展開");
        useSkill(620);
        assertEquals(9500.0, vars.PlayerCursePower);
        assertTrue(host.level.blocks().containsKey(new BlockPos(16, 64, 0)));
        assertEquals(16.0, JujutsucraftModVariables.MapVariables.get(host.level).DomainExpansionRadius);
    }
}
