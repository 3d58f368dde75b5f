/*
 * Handles a skill value for the construction slots, where only its last two digits pick the slot.
 * prepare pays the slot's curse-power cost and hands out the matching item, or starts
 * RioMaiSummonProcedure for break-all. Its boolean result reports whether the skill was taken
 * here.
 */
package com.midevex.jujutsucraftrio.procedures;

import com.midevex.jujutsucraftrio.RioConstants;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class RioConstructionSkillProcedure {
	private RioConstructionSkillProcedure() {
	}

	public static boolean prepare(LevelAccessor world, double x, double y, double z, LivingEntity entity, int skill) {
		// Only skill % 100 counts, so 1405 and 5 pick the same slot, and remainders 0 to 2 return
		// false with no effect. A negative skill gives a negative remainder, passes this check and
		// ends at default.
		if (skill % 100 >= 0 && skill % 100 <= 2) {
			return false;
		}
		// Any entity that is not a ServerPlayer gets true with no effect.
		if (!(entity instanceof ServerPlayer player)) {
			return true;
		}
		return switch (skill % 100) {
			case RioConstants.SLOT_CONSTRUCTION_PISTOL -> {
				// Each construction case sets the stored skill to 0 before paying. It yields true
				// whether or not payment succeeded, and a failed payment only sends a chat
				// message.
				entity.getPersistentData().m_128347_("skill", 0.0);
				if (RioCursePowerHelper.consumeCursePower(player, RioConstants.COST_CONSTRUCTION_PISTOL)) {
					RioItemHelper.givePistol(player);
				} else {
					player.m_5661_(Component.m_237113_("呪力が足りません"), false);
				}
				yield true;
			}
			case RioConstants.SLOT_CONSTRUCTION_BULLET -> {
				entity.getPersistentData().m_128347_("skill", 0.0);
				if (RioCursePowerHelper.consumeCursePower(player, RioConstants.COST_CONSTRUCTION_BULLET)) {
					RioItemHelper.giveBullets(player);
				} else {
					player.m_5661_(Component.m_237113_("呪力が足りません"), false);
				}
				yield true;
			}
			case RioConstants.SLOT_CONSTRUCTION_SPLIT_SOUL -> {
				entity.getPersistentData().m_128347_("skill", 0.0);
				if (RioCursePowerHelper.consumeCursePower(player, getSplitSoulCost(player))) {
					RioItemHelper.giveSplitSoulKatana(player);
				} else {
					player.m_5661_(Component.m_237113_("呪力が足りません"), false);
				}
				yield true;
			}
			case RioConstants.SLOT_CONSTRUCTION_BREAK_ALL -> {
				entity.getPersistentData().m_128347_("skill", 0.0);
				// No curse power is charged in this method for break-all.
				RioMaiSummonProcedure.execute(player);
				yield true;
			}
			default -> false;
		};
	}

	/**
	 * Special grade pays a flat 3000; every lower grade pays COST_CONSTRUCTION_SPLIT_SOUL.
	 */
	private static double getSplitSoulCost(ServerPlayer player) {
		return RioGradeHelper.getSorcererGrade(player) >= RioGradeHelper.GRADE_SPECIAL ? 3000.0 : RioConstants.COST_CONSTRUCTION_SPLIT_SOUL;
	}
}
