/*
 * Handles a Rozetsu skill value by its slot part. The kankotsu slot and any slot at or above the
 * dynamic base reset "skill" to 0 and go to the capture handler; every other slot returns false.
 */
package com.midevex.jujutsucraftrio.procedures;

import com.midevex.jujutsucraftrio.RioConstants;
import com.midevex.jujutsucraftrio.event.RioRozetsuCaptureHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class RioRozetsuSkillProcedure {
	private RioRozetsuSkillProcedure() {
	}

	public static boolean prepare(LevelAccessor world, double x, double y, double z, LivingEntity entity, int skill) {
		// The % 100 drops the technique id part, so 4512 gives slot 12.
		int skill_num = skill % 100;
		if (skill_num == RioConstants.SLOT_ROZETSU_KANKOTSU_DATTAI) {
			entity.getPersistentData().m_128347_("skill", 0.0);
			// A non-player still has its skill cleared and reports true, but nothing is activated.
			if (entity instanceof ServerPlayer _player) {
				return RioRozetsuCaptureHandler.activateKankotsu(_player, skill_num);
			}
			return true;
		}
		if (skill_num >= RioConstants.SLOT_ROZETSU_DYNAMIC_BASE && entity instanceof ServerPlayer _player) {
			entity.getPersistentData().m_128347_("skill", 0.0);
			return RioRozetsuCaptureHandler.useCapturedVessel(_player, skill_num);
		}
		return false;
	}
}
