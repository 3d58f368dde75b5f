/*
 * Sets a player's cursed technique id in the capability and syncs it. It then runs the base mod's
 * selection and armor-equip procedures, passing empty stacks. Choosing the Rozetsu technique also
 * resets its stored state: special mode off, selected slot 0 and last display slot -1. Slot 0 is
 * then selected through the Rozetsu procedure so its info is registered straight away.
 */
package com.midevex.jujutsucraftrio.procedures;

import com.midevex.jujutsucraftrio.RioConstants;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.SelectedArmorEquipProcedure;
import net.mcreator.jujutsucraft.procedures.SelectedProcedure;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class RioSelectTechniqueProcedure {
	private RioSelectTechniqueProcedure() {
	}

	public static void execute(Player entity, int techniqueId) {
		// With ifPresent, a player without the capability keeps the old technique id, but the
		// procedures below still run.
		entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
			cap.PlayerCurseTechnique = techniqueId;
			cap.syncPlayerVariables(entity);
		});
		SelectedProcedure.execute(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
		SelectedArmorEquipProcedure.execute(entity, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_);
		if (techniqueId == RioConstants.ROZETSU_TECHNIQUE_ID) {
			entity.getPersistentData().m_128379_(RioConstants.TAG_ROZETSU_SPECIAL_MODE, false);
			entity.getPersistentData().m_128405_(RioConstants.TAG_ROZETSU_SELECTED_SLOT, 0);
			entity.getPersistentData().m_128405_(RioConstants.TAG_ROZETSU_LAST_DISPLAY_SLOT, -1);
			RioRozetsuTechniqueProcedure.execute(entity, 0);
		}
	}
}
