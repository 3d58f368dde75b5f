/*
 * Keeps a player's maximum curse power across death. At death the value is saved in persistent
 * data, the Clone event copies it onto the new player object, and at respawn it is restored and
 * the tag is removed, with a normalize sync used when nothing above zero was saved. The
 * rabbit-boost transient state is cleared both at death and at respawn.
 */
package com.midevex.jujutsucraftrio.event;

import com.midevex.jujutsucraftrio.RioConstants;
import com.midevex.jujutsucraftrio.procedures.RioCursePowerHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class RioPlayerStateHandler {
	@SubscribeEvent
	public void onLivingDeath(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			player.getPersistentData().m_128347_(RioConstants.TAG_RIO_PRE_DEATH_CURSE_POWER_MAX, RioCursePowerHelper.getCursePowerMax(player));
			RioRabbitBoostHandler.clearTransientState(player);
		}
	}

	@SubscribeEvent
	public void onClone(PlayerEvent.Clone event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			var originalData = event.getOriginal().getPersistentData();
			// Copies only when the tag is present, so an absent value stays absent and reads as
			// 0.0 at respawn.
			if (originalData.m_128441_(RioConstants.TAG_RIO_PRE_DEATH_CURSE_POWER_MAX)) {
				player.getPersistentData().m_128347_(RioConstants.TAG_RIO_PRE_DEATH_CURSE_POWER_MAX, originalData.m_128459_(RioConstants.TAG_RIO_PRE_DEATH_CURSE_POWER_MAX));
			}
		}
	}

	@SubscribeEvent
	public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			double savedMax = player.getPersistentData().m_128459_(RioConstants.TAG_RIO_PRE_DEATH_CURSE_POWER_MAX);
			// A saved value of 0 or less, or no saved value, takes the normalize path instead of
			// restoring.
			if (savedMax > 0.0) {
				RioCursePowerHelper.restoreCursePowerMax(player, savedMax);
			} else {
				RioCursePowerHelper.normalizeCursePowerSync(player);
			}
			// Removing the tag stops a later respawn that had no death from reusing a stale
			// maximum.
			player.getPersistentData().m_128473_(RioConstants.TAG_RIO_PRE_DEATH_CURSE_POWER_MAX);
			RioRabbitBoostHandler.clearTransientState(player);
		}
	}
}
