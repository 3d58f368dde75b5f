/*
 * Selects a technique slot for Mai's technique. cycle steps through a fixed list of seven slots,
 * and execute records the chosen slot's name and cost through RioTechniqueHelper.setInfo.
 * RioTechniqueHelper.switchDefault gets the first chance at every slot, and any slot it accepts
 * never reaches the switch below.
 */
package com.midevex.jujutsucraftrio.procedures;

import com.midevex.jujutsucraftrio.RioConstants;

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
		// The selected slot is stored as a double and truncated to int. An absent capability falls
		// back to the default PlayerVariables value.
		int currentSlot = (int) player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
				.orElse(new JujutsucraftModVariables.PlayerVariables())
				.PlayerSelectCurseTechnique;
		// A slot missing from the list becomes index -1 going forward, so the step lands on index
		// 0. Going back it becomes 0, so the step lands on the last index, 6.
		int index = availableSlots.indexOf(currentSlot);
		if (index < 0) {
			index = reverse ? 0 : -1;
		}
		// floorMod wraps both ends. Forward from index 6 gives floorMod(7, 7) = 0, and reverse
		// from index 0 gives floorMod(-1, 7) = 6.
		int nextIndex = reverse ? Math.floorMod(index - 1, availableSlots.size()) : Math.floorMod(index + 1, availableSlots.size());
		execute(player, availableSlots.get(nextIndex));
	}

	public static boolean execute(Player player, int slot) {
		if (RioTechniqueHelper.switchDefault(player, slot)) {
			return true;
		}
		// Every construction slot passes false for both flags and MAI_TECHNIQUE_ID as the owning
		// technique. Any other slot returns false and changes nothing.
		return switch (slot) {
			case RioConstants.SLOT_CONSTRUCTION_PISTOL -> RioTechniqueHelper.setInfo(player, slot,
					Component.m_237113_("構築・拳銃").getString(), RioConstants.COST_CONSTRUCTION_PISTOL, false, false, RioConstants.MAI_TECHNIQUE_ID);
			case RioConstants.SLOT_CONSTRUCTION_BULLET -> RioTechniqueHelper.setInfo(player, slot,
					Component.m_237113_("構築・弾丸").getString(), RioConstants.COST_CONSTRUCTION_BULLET, false, false, RioConstants.MAI_TECHNIQUE_ID);
			case RioConstants.SLOT_CONSTRUCTION_SPLIT_SOUL -> RioTechniqueHelper.setInfo(player, slot,
					Component.m_237113_("構築・釈魂刀").getString(),
					getSplitSoulCost(player), false, false, RioConstants.MAI_TECHNIQUE_ID);
			case RioConstants.SLOT_CONSTRUCTION_BREAK_ALL -> RioTechniqueHelper.setInfo(player, slot,
					Component.m_237113_("全部壊して").getString(), getBreakAllCost(player), false, false, RioConstants.MAI_TECHNIQUE_ID);
			default -> false;
		};
	}

	/**
	 * The special-grade prices, 3000 here and 4000 for break-all below, need a ServerPlayer to
	 * read the grade. On any other Player the base constant is used.
	 */
	private static int getSplitSoulCost(Player player) {
		return player instanceof ServerPlayer serverPlayer && RioGradeHelper.getSorcererGrade(serverPlayer) >= RioGradeHelper.GRADE_SPECIAL ? 3000 : RioConstants.COST_CONSTRUCTION_SPLIT_SOUL;
	}

	private static int getBreakAllCost(Player player) {
		return player instanceof ServerPlayer serverPlayer && RioGradeHelper.getSorcererGrade(serverPlayer) >= RioGradeHelper.GRADE_SPECIAL ? 4000 : RioConstants.COST_CONSTRUCTION_BREAK_ALL;
	}

	/**
	 * List order is cycle order, so a new slot goes where it should appear in the cycle. execute
	 * also needs a case for it unless switchDefault covers it.
	 */
	private static List<Integer> buildAvailableSlots() {
		List<Integer> slots = new ArrayList<>();
		slots.add(RioConstants.SLOT_ATTACK);
		slots.add(RioConstants.SLOT_STRONG_ATTACK);
		slots.add(RioConstants.SLOT_CONTINUOUS_ATTACK);
		slots.add(RioConstants.SLOT_CONSTRUCTION_PISTOL);
		slots.add(RioConstants.SLOT_CONSTRUCTION_BULLET);
		slots.add(RioConstants.SLOT_CONSTRUCTION_SPLIT_SOUL);
		slots.add(RioConstants.SLOT_CONSTRUCTION_BREAK_ALL);
		return slots;
	}
}
