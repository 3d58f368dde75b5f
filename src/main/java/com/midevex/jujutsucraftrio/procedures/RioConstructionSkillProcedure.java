package com.midevex.jujutsucraftrio.procedures;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class RioConstructionSkillProcedure {
	private RioConstructionSkillProcedure() {
	}

	public static boolean prepare(LevelAccessor world, double x, double y, double z, LivingEntity entity, int skill) {
		if (skill % 100 >= 0 && skill % 100 <= 2) {
			return false;
		}
		if (!(entity instanceof ServerPlayer player)) {
			return true;
		}
		return switch (skill % 100) {
			case 5 -> {
				entity.getPersistentData().m_128347_("skill", 0.0);
				if (RioCursePowerHelper.consumeCursePower(player, 600.0)) {
					RioItemHelper.givePistol(player);
				} else {
					player.m_5661_(Component.m_237113_("呪力が足りません"), false);
				}
				yield true;
			}
			case 6 -> {
				entity.getPersistentData().m_128347_("skill", 0.0);
				if (RioCursePowerHelper.consumeCursePower(player, 800.0)) {
					RioItemHelper.giveBullets(player);
				} else {
					player.m_5661_(Component.m_237113_("呪力が足りません"), false);
				}
				yield true;
			}
			case 7 -> {
				entity.getPersistentData().m_128347_("skill", 0.0);
				if (RioCursePowerHelper.consumeCursePower(player, getSplitSoulCost(player))) {
					RioItemHelper.giveSplitSoulKatana(player);
				} else {
					player.m_5661_(Component.m_237113_("呪力が足りません"), false);
				}
				yield true;
			}
			case 10 -> {
				entity.getPersistentData().m_128347_("skill", 0.0);
				RioMaiSummonProcedure.execute(player);
				yield true;
			}
			default -> false;
		};
	}

	private static double getSplitSoulCost(ServerPlayer player) {
		return RioGradeHelper.getSorcererGrade(player) >= RioGradeHelper.GRADE_SPECIAL ? 3000.0 : 800.0;
	}
}
