/*
 * Tests the curtain raised by holding P, reading the player's chat and the Host level's block map.
 * A 40-tick charge ends in the chant and a hollow barrier sphere of radius about 40 around the
 * charge point, lined by an inner layer of another block. The tests also check that removed blocks
 * are put back, that P, death, logout or a dimension change takes the curtain down, and that the L
 * multiplier scales the radius.
 */
package com.midevex.jujutsucraftrio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.mcreator.jujutsucraft.init.JujutsucraftModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import standin.Host;

class CurtainTest {
    private static final String CHARGE = "[帳] 展開準備";
    private static final String CHANT = "闇より出でて闇より黒く、その穢れを禊ぎ祓え";
    private static final BlockPos CENTRE = new BlockPos(0, 64, 0);

    private static Block barrier() {
        return JujutsucraftModBlocks.JUJUTSU_BARRIER.get();
    }

    private static Block at(Host host, int x, int y, int z) {
        return host.level.m_8055_(CENTRE.m_7918_(x, y, z)).getBlock();
    }

    // Holds P for 20 ticks (the charge begins on the 20th) and waits out the charge.
    private static Host raised() throws Exception {
        Host host = TestWorld.start();
        host.tick(20, "P");
        host.tick(40);
        assertEquals(List.of(CHARGE, CHANT), host.received());
        return host;
    }

    // Smallest and largest distance from the centre of any block of the kind.
    private static double[] extent(Host host, Block kind) {
        // The range starts at MAX_VALUE and 0, which is what comes back when no block of the kind
        // exists; x and z are measured from block corners and y from height 64.
        double[] range = {Double.MAX_VALUE, 0.0};
        for (Map.Entry<BlockPos, BlockState> entry : host.level.blocks().entrySet()) {
            if (entry.getValue().m_60713_(kind)) {
                BlockPos pos = entry.getKey();
                double x = pos.m_123341_(), y = pos.m_123342_() - 64, z = pos.m_123343_();
                double distance = Math.sqrt(x * x + y * y + z * z);
                range[0] = Math.min(range[0], distance);
                range[1] = Math.max(range[1], distance);
            }
        }
        return range;
    }

    @Test
    void chargeThenHollowSphereAroundTheChargePoint() throws Exception {
        Host host = TestWorld.start();
        // A stone block where the shell will pass must be left in place.
        host.level.m_7731_(CENTRE.m_7918_(40, 0, 0), Blocks.STONE.m_49966_(), 3);
        host.tick(20, "P");
        assertEquals(List.of(CHARGE), host.received());
        assertTrue(host.player.m_21023_(MobEffects.f_19597_));
        // Moving the player 20 blocks away mid-charge does not move the sphere, which stays where
        // the charge began.
        host.player.setPos(20.5D, 64.0D, 0.5D);
        host.tick(39);
        assertEquals(List.of(CHARGE), host.received());
        // The charge gives four sounds and places no blocks besides the stone yet.
        assertEquals(4, host.level.sounds.size());
        assertEquals(1, host.level.blocks().size());
        // The 40th tick after the charge began brings the chant and the sphere.
        host.tick();
        assertEquals(List.of(CHARGE, CHANT), host.received());

        assertEquals(Blocks.STONE, at(host, 40, 0, 0));
        assertEquals(barrier(), at(host, -40, 0, 0));
        assertEquals(barrier(), at(host, 0, 40, 0));
        assertEquals(barrier(), at(host, 0, -40, 0));
        assertEquals(Blocks.f_152498_, at(host, -39, 0, 0));
        assertEquals(Blocks.f_152498_, at(host, 0, 37, 0));
        double[] shell = extent(host, barrier());
        double[] shadow = extent(host, Blocks.f_152498_);
        assertTrue(shell[0] > 37.0 && shell[1] < 42.0, shell[0] + ".." + shell[1]);
        assertTrue(shadow[0] > 36.0 && shadow[1] < 41.0, shadow[0] + ".." + shadow[1]);
    }

    @Test
    void takenBlocksComeBackAsTheirSliceIsPassed() throws Exception {
        Host host = raised();
        host.level.m_7731_(CENTRE.m_7918_(-40, 0, 0), Blocks.f_50016_.m_49966_(), 3);
        host.level.m_7731_(CENTRE.m_7918_(-39, 0, 0), Blocks.f_50016_.m_49966_(), 3);
        host.level.m_7731_(CENTRE.m_7918_(0, 40, 0), Blocks.f_50016_.m_49966_(), 3);
        // The first 12 ticks leave the gaps as air; the 13th restores both layers at x = -40, and
        // the top gap is filled within 14 more ticks.
        host.tick(12);
        assertEquals(Blocks.f_50016_, at(host, -40, 0, 0));
        assertEquals(Blocks.f_50016_, at(host, -39, 0, 0));
        host.tick();
        assertEquals(barrier(), at(host, -40, 0, 0));
        assertEquals(Blocks.f_152498_, at(host, -39, 0, 0));
        host.tick(14);
        assertEquals(barrier(), at(host, 0, 40, 0));
    }

    @Test
    void pTakesItDownAndLeavesOtherBlocks() throws Exception {
        Host host = raised();
        // Stone over part of the shell and stone inside it must both survive the takedown.
        host.level.m_7731_(CENTRE.m_7918_(-40, 0, 0), Blocks.STONE.m_49966_(), 3);
        host.level.m_7731_(CENTRE.m_7918_(3, 0, 0), Blocks.STONE.m_49966_(), 3);
        host.tick(20, "P");
        assertEquals(List.of(CHARGE, CHANT, "[帳] 解除"), host.received());
        // Only the two stones remain, and 60 later ticks rebuild nothing.
        assertEquals(2, host.level.blocks().size());
        assertEquals(Blocks.STONE, at(host, -40, 0, 0));
        host.tick(60);
        assertEquals(2, host.level.blocks().size());
    }

    @Test
    void keyMustBeHeldAndPDuringTheChargeCancels() throws Exception {
        Host host = TestWorld.start();
        host.tick(19, "P");
        host.tick();
        assertEquals(List.of(), host.received());
        // The 20th of these 30 held ticks starts the charge; the later 20-tick hold lands inside
        // the 40-tick charge and cancels it, so no sphere appears.
        host.tick(30, "P");
        host.tick();
        host.tick(20, "P");
        host.tick(60);
        assertEquals(List.of(CHARGE, "[帳] 解除しました"), host.received());
        assertTrue(host.level.blocks().isEmpty());
    }

    @Test
    void deathLogoutOrAnotherDimensionTakesItDownSilently() throws Exception {
        Host host = raised();
        // Death, a move to a new ServerLevel and removal from the player list each clear the
        // sphere at once, with no message beyond the charge and the chant.
        host.player.m_6074_();
        assertTrue(host.level.blocks().isEmpty());
        host = raised();
        host.player.m_8999_(new ServerLevel(host.server), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        assertTrue(host.level.blocks().isEmpty());
        host = raised();
        host.server.m_6846_().remove(host.player);
        assertTrue(host.level.blocks().isEmpty());
        assertEquals(List.of(CHARGE, CHANT), host.received());

        host = TestWorld.start();
        host.tick(20, "P");
        // Death during the charge stops it too: 60 ticks later no sphere has been built.
        host.player.m_6074_();
        host.tick(60);
        assertTrue(host.level.blocks().isEmpty());
    }

    @Test
    void keyLCyclesTheCurtainMultiplierIntoTheRadius() throws Exception {
        Host host = TestWorld.start();
        // With technique 20 selected, L changes the domain multiplier; with slot 0 and an empty
        // name, it changes the curtain multiplier.
        TestWorld.vars(host.player).PlayerSelectCurseTechnique = 20;
        host.tick("L");
        TestWorld.vars(host.player).PlayerSelectCurseTechnique = 0;
        TestWorld.vars(host.player).PlayerSelectCurseTechniqueName = "";
        host.tick();
        host.tick("L");
        host.tick(20, "P");
        host.tick(40);
        assertEquals(List.of("[倍率操作] 領域倍率: 2倍", "[倍率操作] 帳倍率: 2倍", CHARGE, CHANT), host.received());
        // A 2x curtain puts the shell 80 blocks above the centre and leaves the block 40 above
        // empty.
        assertEquals(barrier(), at(host, 0, 80, 0));
        assertEquals(Blocks.f_50016_, at(host, 0, 40, 0));
        // Within three more presses, the curtain multiplier comes back round to 1x.
        for (int press = 0; press < 3; press++) {
            host.tick();
            host.tick("L");
        }
        assertTrue(host.received().contains("[倍率操作] 帳倍率: 1倍"));
    }
}
