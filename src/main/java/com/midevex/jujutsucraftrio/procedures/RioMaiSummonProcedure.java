/*
 * Spends curse power to summon a Zenin culling-game mob bound to the calling player, and hands it
 * to the possession handler. The checks run in a fixed order: a server level is required, an
 * existing possession blocks a new one, and the cost is charged before the entity is created. The
 * mob gets a display name, owner and lifetime tags in its persistent data, is added to the world,
 * and then possession starts and titles are broadcast to the server.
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

public final class RioMaiSummonProcedure {
    private RioMaiSummonProcedure() {
    }

    public static boolean execute(ServerPlayer player) {
        Level level = player.m_9236_();
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }

        // Only one possessed entity per player is allowed: if the handler already finds one,
        // nothing is charged and nothing is spawned.
        if (RioTojiPossessionHandler.findPossessedEntity(player.f_8924_, player) != null) {
            return false;
        }

        double cost = getRequiredCost(player);
        // When the helper reports too little curse power, the player gets a chat message and the
        // call returns false.
        if (!RioCursePowerHelper.consumeCursePower(player, cost)) {
            player.m_5661_(Component.m_237113_("呪力が足りません"), false);
            return false;
        }

        Mob mai = (Mob) JujutsucraftModEntities.ZENIN_MAKI_CULLING_GAME.get().m_20615_(serverLevel);
        if (mai == null) {
            return false;
        }

        mai.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        mai.m_6593_(Component.m_237113_("禪院真衣（死滅回遊）"));
        mai.m_20340_(true);
        mai.m_21530_();
        mai.m_21553_(false);

        // These tags link the mob to its owner by UUID and mark that no attack scale has been
        // applied yet, for handlers that read them later.
        mai.getPersistentData().m_128379_(RioConstants.TAG_RIO_SUMMONED_MAI, true);
        mai.getPersistentData().m_128362_(RioConstants.TAG_RIO_OWNER, player.m_20148_());
        // The life value matches the ticks passed to startPossession below.
        mai.getPersistentData().m_128405_(RioConstants.TAG_RIO_LIFE, RioConstants.MAI_LIFE_TICKS);
        mai.getPersistentData().m_128379_(RioConstants.TAG_RIO_ATTACK_SCALE_APPLIED, false);

        // The entity is added to the world before possession starts, so the handler receives a mob
        // that is already spawned.
        serverLevel.m_7967_(mai);
        RioTojiPossessionHandler.startPossession(player, mai, RioConstants.MAI_LIFE_TICKS);
        RioTojiPossessionHandler.broadcastMaiTitles(player.f_8924_);
        return true;
    }

    private static double getRequiredCost(ServerPlayer player) {
        // Special-grade sorcerers pay a fixed 4000; any lower grade pays the construction-break
        // constant.
        return RioGradeHelper.getSorcererGrade(player) >= RioGradeHelper.GRADE_SPECIAL ? 4000.0D : RioConstants.COST_CONSTRUCTION_BREAK_ALL;
    }
}
