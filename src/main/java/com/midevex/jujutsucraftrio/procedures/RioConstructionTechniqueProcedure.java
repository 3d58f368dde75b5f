package com.midevex.jujutsucraftrio.procedures;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class RioConstructionTechniqueProcedure {
	private RioConstructionTechniqueProcedure() {
	}

	public static void cycle(Player player, boolean reverse) {
		List<Integer> availableSlots = buildAvailableSlots();
		int currentSlot = (int) player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
				.orElse(new JujutsucraftModVariables.PlayerVariables())
				.PlayerSelectCurseTechnique;
		int index = availableSlots.indexOf(currentSlot);
		if (index < 0) {
			index = reverse ? 0 : -1;
		}
		int nextIndex = reverse ? Math.floorMod(index - 1, availableSlots.size()) : Math.floorMod(index + 1, availableSlots.size());
		execute(player, availableSlots.get(nextIndex));
	}

	public static boolean execute(Player player, int slot) {
		if (RioTechniqueHelper.switchDefault(player, slot)) {
			return true;
		}
		return switch (slot) {
			case 5 -> RioTechniqueHelper.setInfo(player, slot,
					Component.m_237113_("構築・拳銃").getString(), 600.0, false, false, 119);
			case 6 -> RioTechniqueHelper.setInfo(player, slot,
					Component.m_237113_("構築・弾丸").getString(), 800.0, false, false, 119);
			case 7 -> RioTechniqueHelper.setInfo(player, slot,
					Component.m_237113_("構築・釈魂刀").getString(),
					getSplitSoulCost(player), false, false, 119);
			case 10 -> RioTechniqueHelper.setInfo(player, slot,
					Component.m_237113_("全部壊して").getString(), getBreakAllCost(player), false, false, 119);
			default -> false;
		};
	}

	private static int getSplitSoulCost(Player player) {
		return player instanceof ServerPlayer serverPlayer && RioGradeHelper.getSorcererGrade(serverPlayer) >= RioGradeHelper.GRADE_SPECIAL ? 3000 : 800;
	}

	private static int getBreakAllCost(Player player) {
		return player instanceof ServerPlayer serverPlayer && RioGradeHelper.getSorcererGrade(serverPlayer) >= RioGradeHelper.GRADE_SPECIAL ? 4000 : 1000;
	}

	private static List<Integer> buildAvailableSlots() {
		List<Integer> slots = new ArrayList<>();
		slots.add(0);
		slots.add(1);
		slots.add(2);
		slots.add(5);
		slots.add(6);
		slots.add(7);
		slots.add(10);
		return slots;
	}
}
