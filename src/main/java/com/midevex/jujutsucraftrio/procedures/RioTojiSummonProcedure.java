/*
 * Spends curse power to summon a Toji mob bound to the calling player. It requires a server level
 * and no running possession, then charges the cost and creates the entity. It writes owner,
 * lifetime and attack-scale tags into the entity's persistent data, adds it to the world and
 * starts possession for the same number of ticks. Unlike the Mai summon, it sets no display name
 * and broadcasts no titles.
 */
package com.midevex.jujutsucraftrio.procedures;

import com.midevex.jujutsucraftrio.RioConstants;
import com.midevex.jujutsucraftrio.event.RioTojiPossessionHandler;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public final class RioTojiSummonProcedure {
    private RioTojiSummonProcedure() {
    }

    public static boolean execute(ServerPlayer player) {
        Level level = player.m_9236_();
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }

        // An existing possessed entity blocks a second summon before any cost is taken.
        if (RioTojiPossessionHandler.findPossessedEntity(player.f_8924_, player) != null) {
            return false;
        }

        double cost = getRequiredCost(player);
        // A failed payment sends a chat message and ends the call with false.
        if (!RioCursePowerHelper.consumeCursePower(player, cost)) {
            player.m_5661_(Component.m_237113_("呪力が足りません"), false);
            return false;
        }

        Mob toji = (Mob) JujutsucraftModEntities.FUSHIGURO_TOJI_BUG.get().m_20615_(serverLevel);
        if (toji == null) {
            return false;
        }

        toji.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        toji.m_21530_();
        toji.m_21553_(false);

        toji.getPersistentData().m_128379_(RioConstants.TAG_RIO_SUMMONED_TOJI, true);
        // The owner is stored as a UUID so that later handlers can find the player again.
        toji.getPersistentData().m_128362_(RioConstants.TAG_RIO_OWNER, player.m_20148_());
        // The life value matches the ticks passed to startPossession below.
        toji.getPersistentData().m_128405_(RioConstants.TAG_RIO_LIFE, RioConstants.TOJI_LIFE_TICKS);
        toji.getPersistentData().m_128379_(RioConstants.TAG_RIO_ATTACK_SCALE_APPLIED, false);

        // cnt_x is set to 11 before the entity is added to the world, so the value is already
        // present when it joins.
        toji.getPersistentData().m_128347_("cnt_x", 11);
        serverLevel.m_7967_(toji);
        RioTojiPossessionHandler.startPossession(player, toji, RioConstants.TOJI_LIFE_TICKS);
        return true;
    }

    private static double getRequiredCost(ServerPlayer player) {
        // Special grade pays 4000 and other grades pay the Toji revival constant, the same rule
        // RioTechniqueProcedure uses for that slot's displayed cost.
        return RioGradeHelper.getSorcererGrade(player) >= RioGradeHelper.GRADE_SPECIAL ? 4000.0D : RioConstants.COST_REVIVAL_TOJI;
    }
}
