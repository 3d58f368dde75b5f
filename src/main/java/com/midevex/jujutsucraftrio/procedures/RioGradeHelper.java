/*
 * Maps a server player to a numeric sorcerer grade from 0 to 6, read from jujutsucraft grade
 * advancements.
 */
package com.midevex.jujutsucraftrio.procedures;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class RioGradeHelper {
	/**
	 * Values rise with rank, so callers compare grades with >= and <.
	 */
	public static final int GRADE_NONE = 0;
	public static final int GRADE_3 = 1;
	public static final int GRADE_SEMI_2 = 2;
	public static final int GRADE_2 = 3;
	public static final int GRADE_SEMI_1 = 4;
	public static final int GRADE_1 = 5;
	public static final int GRADE_SPECIAL = 6;

	private RioGradeHelper() {
	}

	/**
	 * A true result from m_7500_ returns GRADE_SPECIAL at once. The remaining checks run from the
	 * highest grade down and stop at the first hit, so a player holding several grade advancements
	 * gets the highest.
	 */
	public static int getSorcererGrade(ServerPlayer player) {
		if (player.m_7500_()) {
			return GRADE_SPECIAL;
		}
		if (has(player, "jujutsucraft:sorcerer_grade_special")) {
			return GRADE_SPECIAL;
		}
		if (has(player, "jujutsucraft:sorcerer_grade_1")) {
			return GRADE_1;
		}
		if (has(player, "jujutsucraft:sorcerer_grade_1_semi")) {
			return GRADE_SEMI_1;
		}
		if (has(player, "jujutsucraft:sorcerer_grade_2")) {
			return GRADE_2;
		}
		if (has(player, "jujutsucraft:sorcerer_grade_2_semi")) {
			return GRADE_SEMI_2;
		}
		if (has(player, "jujutsucraft:sorcerer_grade_3")) {
			return GRADE_3;
		}
		return GRADE_NONE;
	}

	/**
	 * An id that resolves to no advancement on this server counts as not held. Otherwise the
	 * result is the player's progress check on it.
	 */
	private static boolean has(ServerPlayer player, String id) {
		Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
		return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
	}
}
