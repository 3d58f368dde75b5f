/*
 * Keeps track of a player's selected Rozetsu slot across two modes. Normal mode uses a fixed list
 * of slots. Special mode uses the kankotsu slot plus the captured-vessel slots that are active.
 * The mode flag and the selected slot are stored in the player's persistent data. Cycling reads
 * them, steps through the list for the current mode and passes the chosen slot to execute. execute
 * updates the mode and the saved slot, then asks the helper to register the slot's name, cost and
 * flags.
 */
package com.midevex.jujutsucraftrio.procedures;

import com.midevex.jujutsucraftrio.RioConstants;
import com.midevex.jujutsucraftrio.event.RioRozetsuCaptureHandler;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class RioRozetsuTechniqueProcedure {
	private RioRozetsuTechniqueProcedure() {
	}

	/**
	 * Moves forward or backward through the current mode's list, wrapping at both ends. A stored
	 * selected slot takes priority; without one, the capability's selected technique is used. On
	 * an empty list, special mode is switched off and slot 0 is set through the default path.
	 */
	public static boolean handleCycle(Player player, boolean reverse) {
		List<Integer> availableSlots = buildAvailableSlots(player);
		if (availableSlots.isEmpty()) {
			setSpecialMode(player, false);
			RioTechniqueHelper.switchDefault(player, 0);
			return true;
		}
		int currentSlot = player.getPersistentData().m_128441_(RioConstants.TAG_ROZETSU_SELECTED_SLOT)
				? player.getPersistentData().m_128451_(RioConstants.TAG_ROZETSU_SELECTED_SLOT)
				: (int) player
						.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
						.orElse(new JujutsucraftModVariables.PlayerVariables()).PlayerSelectCurseTechnique;
		int index = availableSlots.indexOf(currentSlot);
		// A current slot that is not in the list starts from the ends: going forward with index -1
		// lands on element 0, and going backward with index 0 lands on the last element. For
		// example, with 4 slots, floorMod(0 - 1, 4) is 3.
		if (index < 0)
			index = reverse ? 0 : -1;
		int nextIndex = reverse
				? Math.floorMod(index - 1, availableSlots.size())
				: Math.floorMod(index + 1, availableSlots.size());
		return execute(player, availableSlots.get(nextIndex));
	}

	/**
	 * Flips special mode. Switching it on selects the first special slot, or the kankotsu slot if
	 * that list is empty. Switching it off selects slot 0. Both paths send a status message and
	 * return true.
	 */
	public static boolean toggleSpecialMode(Player player) {
		boolean enabled = !isSpecialMode(player);
		setSpecialMode(player, enabled);
		if (enabled) {
			List<Integer> specialSlots = buildSpecialSlots(player);
			int selected = specialSlots.isEmpty() ? RioConstants.SLOT_ROZETSU_KANKOTSU_DATTAI : specialSlots.get(0);
			execute(player, selected);
			player.m_5661_(Component.m_237113_("[朧絶] 専用切替モード: ON"), true);
			return true;
		}
		execute(player, 0);
		player.m_5661_(Component.m_237113_("[朧絶] 専用切替モード: OFF"), true);
		return true;
	}

	public static boolean execute(Player player, int slot) {
		// The mode follows the slot: special slots switch special mode on, normal slots switch it
		// off, and any other value leaves it unchanged.
		if (isSpecialSlot(slot))
			setSpecialMode(player, true);
		else if (isNormalRozetsuSlot(slot))
			setSpecialMode(player, false);

		// The slot is saved before any info is set, so a slot that later returns false is still
		// recorded as selected.
		player.getPersistentData().m_128405_(RioConstants.TAG_ROZETSU_SELECTED_SLOT, slot);
		// Slots 0 to 2, and domain cancel while a domain is active, are tried first through the
		// shared default handler. If it declines, for example while a loudspeaker is held, the
		// checks below run.
		if (RioTechniqueHelper.switchDefault(player, slot))
			return true;
		// Slots 3 and 4 register as physical attacks costing 50. Slots 5 to 7 register shikigami
		// entries costing 200, 250 and 400.
		if (slot == 3)
			return RioTechniqueHelper.setInfo(player, slot, Component.m_237115_("jujutsu.technique.attack4").getString(),
					50, false, true, RioConstants.ROZETSU_TECHNIQUE_ID);
		if (slot == 4)
			return RioTechniqueHelper.setInfo(player, slot, Component.m_237115_("jujutsu.technique.attack7").getString(), 50,
					false, true, RioConstants.ROZETSU_TECHNIQUE_ID);
		if (slot == 5)
			return RioTechniqueHelper.setInfo(player, slot,
					Component.m_237115_("entity.jujutsucraft.rozetsu_shikigami").getString(), 200, false, false, RioConstants.ROZETSU_TECHNIQUE_ID);
		if (slot == 6)
			return RioTechniqueHelper.setInfo(player, slot,
					Component.m_237115_("entity.jujutsucraft.rozetsu_shikigami_vessel").getString(), 250, false, false, RioConstants.ROZETSU_TECHNIQUE_ID);
		if (slot == 7)
			return RioTechniqueHelper.setInfo(player, slot,
					Component.m_237115_("entity.jujutsucraft.rozetsu_shikigami_vessel_2").getString(), 400, false, false, RioConstants.ROZETSU_TECHNIQUE_ID);
		// The hidden-hand and kankotsu names are literal text, not translation keys.
		if (slot == RioConstants.SLOT_ROZETSU_HIDDEN_HAND_1)
			return RioTechniqueHelper.setInfo(player, slot, Component.m_237113_("\u8155").getString(), 100, false, false, RioConstants.ROZETSU_TECHNIQUE_ID);
		if (slot == RioConstants.SLOT_ROZETSU_HIDDEN_HAND_2)
			return RioTechniqueHelper.setInfo(player, slot, Component.m_237113_("\u8155・弐").getString(), 100, false, false, RioConstants.ROZETSU_TECHNIQUE_ID);
		if (slot == RioConstants.SLOT_ROZETSU_KANKOTSU_DATTAI)
			return RioTechniqueHelper.setInfo(player, slot, Component.m_237113_("奸骨奪胎").getString(), RioConstants.COST_ROZETSU_KANKOTSU_DATTAI, false, false,
					RioConstants.ROZETSU_TECHNIQUE_ID);
		if (slot == RioConstants.DOMAIN_BASE_SLOT)
			return RioTechniqueHelper.setInfo(player, slot,
					Component.m_237115_("jujutsu.technique.rozetsu_domain").getString(), 1250, false, false, RioConstants.ROZETSU_TECHNIQUE_ID);
		// A dynamic slot registers only while the capture handler still lists it as active, so a
		// slot whose capture is gone is refused with false.
		if (slot >= RioConstants.SLOT_ROZETSU_DYNAMIC_BASE) {
			if (!RioRozetsuCaptureHandler.getActiveCapturedSlots(player).contains(slot))
				return false;
			return RioTechniqueHelper.setInfo(player, slot, RioRozetsuCaptureHandler.getCapturedSlotName(player, slot), RioConstants.COST_ROZETSU_VESSEL,
					false, false, RioConstants.ROZETSU_TECHNIQUE_ID);
		}
		return false;
	}

	public static boolean isSpecialMode(Player player) {
		return player.getPersistentData().m_128471_(RioConstants.TAG_ROZETSU_SPECIAL_MODE);
	}

	public static void setSpecialMode(Player player, boolean enabled) {
		player.getPersistentData().m_128379_(RioConstants.TAG_ROZETSU_SPECIAL_MODE, enabled);
	}

	private static List<Integer> buildAvailableSlots(Player player) {
		return isSpecialMode(player) ? buildSpecialSlots(player) : buildNormalSlots(player);
	}

	private static List<Integer> buildNormalSlots(Player player) {
		List<Integer> slots = new ArrayList<>();
		slots.add(0);
		slots.add(1);
		slots.add(2);
		slots.add(3);
		slots.add(4);
		slots.add(5);
		slots.add(6);
		slots.add(7);
		slots.add(RioConstants.SLOT_ROZETSU_HIDDEN_HAND_1);
		slots.add(RioConstants.SLOT_ROZETSU_HIDDEN_HAND_2);
		// While the domain expansion effect is active, the domain slot is replaced by the domain
		// cancel slot, so the list always has eleven entries.
		if (player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()))
			slots.add(RioConstants.DOMAIN_CANCEL_SLOT);
		else
			slots.add(RioConstants.DOMAIN_BASE_SLOT);
		return slots;
	}

	private static List<Integer> buildSpecialSlots(Player player) {
		List<Integer> slots = new ArrayList<>();
		// Kankotsu always comes first, followed by the capture handler's active slots in the order
		// they are returned.
		slots.add(RioConstants.SLOT_ROZETSU_KANKOTSU_DATTAI);
		slots.addAll(RioRozetsuCaptureHandler.getActiveCapturedSlots(player));
		return slots;
	}

	private static boolean isSpecialSlot(int slot) {
		// A slot counts as special if it is the kankotsu slot or anything at or above the dynamic
		// base.
		return slot == RioConstants.SLOT_ROZETSU_KANKOTSU_DATTAI || slot >= RioConstants.SLOT_ROZETSU_DYNAMIC_BASE;
	}

	private static boolean isNormalRozetsuSlot(int slot) {
		return slot == 0 || slot == 1 || slot == 2 || slot == 3 || slot == 4 || slot == 5 || slot == 6 || slot == 7
				|| slot == RioConstants.SLOT_ROZETSU_HIDDEN_HAND_1 || slot == RioConstants.SLOT_ROZETSU_HIDDEN_HAND_2
				|| slot == RioConstants.DOMAIN_BASE_SLOT || slot == RioConstants.DOMAIN_CANCEL_SLOT;
	}
}
