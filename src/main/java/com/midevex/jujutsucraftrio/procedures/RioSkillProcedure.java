/*
 * Dispatches revival skills by the slot part of the skill value. The physical, technique and
 * domain revivals replace "skill" with a random pick and return false. The Toji revival clears
 * "skill", summons for server players and returns true.
 */
package com.midevex.jujutsucraftrio.procedures;

import com.midevex.jujutsucraftrio.RioConstants;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class RioSkillProcedure {
	private RioSkillProcedure() {
	}

	public static boolean prepare(LevelAccessor world, double x, double y, double z, LivingEntity entity, int skill) {
		int skill_num = skill % 100;
		switch (skill_num) {
		case RioConstants.SLOT_REVIVAL_PHYSICAL:
			entity.f_19864_ = true;
			RioRandomSkillProcedure.randomPhysical(entity);
			return false;
		case RioConstants.SLOT_REVIVAL_TECHNIQUE:
			RioRandomSkillProcedure.randomTechnique(entity);
			return false;
		case RioConstants.SLOT_REVIVAL_TOJI:
			entity.getPersistentData().m_128347_("skill", 0.0);
			if (entity instanceof ServerPlayer _player) {
				// True is returned whether or not the summon succeeds, for example when curse
				// power is short.
				RioTojiSummonProcedure.execute(_player);
				return true;
			}
			return false;
		case RioConstants.SLOT_REVIVAL_DOMAIN:
			RioRandomSkillProcedure.randomDomain(entity);
			return false;
		}
		return false;
	}
}
