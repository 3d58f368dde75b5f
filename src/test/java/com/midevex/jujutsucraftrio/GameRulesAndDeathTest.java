/*
 * Tests the three game rules, which are switched on by command under their Japanese names, and the
 * cursed-energy maximum after respawn. Mobs are spawned into the Host level with an optional
 * OWNER_UUID tag. Hits go through the attacker's own mob damage source, so a refused hit shows as
 * unchanged health.
 */
package com.midevex.jujutsucraftrio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.scores.Team;
import org.junit.jupiter.api.Test;
import standin.Host;

class GameRulesAndDeathTest {
    private static final EntityType<Mob> MAHORAGA = JujutsucraftModEntities.EIGHT_HANDLED_SWORD_DIVERGENT_SILA_DIVINE_GENERAL_MAHORAGA.get();
    private static final EntityType<Mob> NUE = JujutsucraftModEntities.NUE.get();
    private static final EntityType<Mob> VESSEL = JujutsucraftModEntities.ROZETSU_SHIKIGAMI_VESSEL.get();

    private static Mob spawn(Host host, EntityType<Mob> type, String ownerUuid) {
        Mob mob = type.m_20615_(host.level);
        // A null owner leaves OWNER_UUID unset.
        if (ownerUuid != null) {
            mob.getPersistentData().m_128359_("OWNER_UUID", ownerUuid);
        }
        host.level.m_7967_(mob);
        return mob;
    }

    private static boolean hits(Mob attacker, LivingEntity target) {
        float health = target.m_21223_();
        // Deals 2 damage as a mob attack from the attacker, and the check ties the returned result
        // to a real drop in health.
        boolean hurt = target.m_6469_(attacker.m_269291_().m_269333_(attacker), 2.0F);
        assertEquals(hurt, target.m_21223_() < health);
        return hurt;
    }

    private static void kill(Host host) {
        Mob zombie = spawn(host, EntityType.ZOMBIE, null);
        // 1000 damage from a fresh zombie kills the player.
        host.player.m_6469_(zombie.m_269291_().m_269333_(zombie), 1000.0F);
    }

    @Test
    void mahoragaIsRemovedAtTick2400OnlyWhileTheLimitIsOn() throws Exception {
        Host host = TestWorld.start();
        Mob unlimited = spawn(host, MAHORAGA, host.player.m_20149_());
        // With the rule off, an owned Mahoraga outlives 2400 ticks.
        host.tick(2400);
        assertFalse(unlimited.m_213877_());

        TestWorld.command(host, "gamerule 摩虎羅の召喚制限 true");
        Mob limited = spawn(host, MAHORAGA, null);
        host.tick();
        // Turning the rule on removes the older Mahoraga, already past 2400 ticks, on the next
        // tick.
        assertTrue(unlimited.m_213877_());
        // The new one has lived 1 + 2398 = 2399 ticks and stays; the next tick makes 2400 and
        // removes it, so the level no longer finds its UUID.
        host.tick(2398);
        assertFalse(limited.m_213877_());
        host.tick();
        assertTrue(limited.m_213877_());
        assertNull(host.level.m_8791_(limited.m_20148_()));
    }

    @Test
    void summonsDespawnAfterTheirOwnerDies() throws Exception {
        Host host = TestWorld.start();
        TestWorld.command(host, "gamerule 死亡後の召喚物消失 true");
        String owner = host.player.m_20149_();
        Mob nue = spawn(host, NUE, owner);
        Mob mahoraga = spawn(host, MAHORAGA, owner);
        Mob notSummon = spawn(host, EntityType.ZOMBIE, owner);
        Mob ownerUnknown = spawn(host, VESSEL, UUID.randomUUID().toString());
        Mob mobOwner = spawn(host, EntityType.ZOMBIE, null);
        // An owner can be a mob: this Nue's owner is the untagged zombie.
        Mob mobsNue = spawn(host, NUE, mobOwner.m_20149_());
        host.tick();
        assertFalse(nue.m_213877_() || mobsNue.m_213877_());

        kill(host);
        mobOwner.m_6074_();
        host.tick();
        // Once the owners die, only the two Nue go; Mahoraga, the tagged zombie and the vessel
        // whose owner UUID matches no entity all stay.
        assertTrue(nue.m_213877_() && mobsNue.m_213877_());
        assertFalse(mahoraga.m_213877_() || notSummon.m_213877_() || ownerUnknown.m_213877_());
    }

    @Test
    void playerSummonsCannotHurtPlayersOrTheirSummons() throws Exception {
        Host host = TestWorld.start();
        TestWorld.command(host, "gamerule 召喚物の無力化 true");
        ServerPlayer other = host.server.m_6846_().placeNewPlayer(host.level, 4.5D, 64.0D, 0.5D);
        // The player and its vessel both carry friend_num 1, while the other player's vessel
        // carries none yet is still kept from loot.
        host.player.getPersistentData().m_128347_("friend_num", 1.0D);
        Mob vessel = spawn(host, VESSEL, host.player.m_20149_());
        vessel.getPersistentData().m_128347_("friend_num", 1.0D);
        Mob othersVessel = spawn(host, VESSEL, other.m_20149_());
        Mob zombie = spawn(host, EntityType.ZOMBIE, null);

        assertFalse(hits(vessel, other));
        assertFalse(hits(vessel, othersVessel));
        assertTrue(hits(vessel, zombie));
        // A target that is a player is dropped on the next tick, while a zombie target is kept.
        vessel.m_6710_(other);
        host.tick();
        assertNull(vessel.m_5448_());
        vessel.m_6710_(zombie);
        host.tick();
        assertSame(zombie, vessel.m_5448_());
        assertFalse(vessel.canPickUpLoot() || othersVessel.canPickUpLoot());
        assertTrue(zombie.canPickUpLoot());
    }

    @Test
    void untamedOrUnalliedSummonsAreNotHeldBack() throws Exception {
        Host host = TestWorld.start();
        TestWorld.command(host, "gamerule 召喚物の無力化 true");
        ServerPlayer other = host.server.m_6846_().placeNewPlayer(host.level, 4.5D, 64.0D, 0.5D);
        host.player.getPersistentData().m_128347_("friend_num", 1.0D);
        Mob nue = spawn(host, NUE, host.player.m_20149_());
        nue.getPersistentData().m_128347_("friend_num", 1.0D);
        // An owned Nue still hits the other player until its owner has the skill_nue advancement.
        assertTrue(hits(nue, other));
        TestWorld.award(host.player, "jujutsucraft:skill_nue");
        assertFalse(hits(nue, other));

        Mob stranger = spawn(host, VESSEL, host.player.m_20149_());
        // A vessel without friend_num hits freely until it shares a team with its owner.
        assertTrue(hits(stranger, other));
        Team team = new Team("owner");
        host.player.setTeam(team);
        stranger.setTeam(team);
        assertFalse(hits(stranger, other));
    }

    @Test
    void cursePowerMaximumComesBackAfterDeathOnly() throws Exception {
        Host host = TestWorld.start();
        TestWorld.vars(host.player).PlayerCursePowerMAX = 500.0D;
        kill(host);
        assertFalse(host.player.m_6084_());
        host.respawn();
        // The maximum of 500 saved at death is restored on the respawn.
        assertEquals(500.0D, TestWorld.vars(host.player).PlayerCursePowerMAX);

        // Not dead this time: the fresh player keeps its own value, not the maximum saved before.
        host.respawn();
        assertEquals(0.0D, TestWorld.vars(host.player).PlayerCursePowerMAX);
    }
}
