/*
 * Selects slots for the revival technique registered under OGAMI_TECHNIQUE_ID. cycle builds the
 * slots available right now, finds the capability's selected technique in that list and picks the
 * neighbouring entry, wrapping at the ends. execute registers the slot, first through the shared
 * default helper and then through a table of revival slots with their names, costs and flags.
 */
package com.midevex.jujutsucraftrio.procedures;

import com.midevex.jujutsucraftrio.RioConstants;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class RioTechniqueProcedure {
    private RioTechniqueProcedure() {
    }

    /**
     * Unlike the Rozetsu cycle, the current slot comes only from the capability, never from
     * persistent data. An empty list falls back to slot 0.
     */
    public static void cycle(Player player, boolean reverse) {
        List<Integer> availableSlots = buildAvailableSlots(player);
        if (availableSlots.isEmpty()) {
            RioTechniqueHelper.switchDefault(player, 0);
            return;
        }

        int currentSlot = (int) player.getCapability(
                JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
                null).orElse(new JujutsucraftModVariables.PlayerVariables()).PlayerSelectCurseTechnique;
        int index = availableSlots.indexOf(currentSlot);
        // An unknown current slot sends forward to the first entry and backward to the last. For
        // example, with 7 slots, going backward gives floorMod(-1, 7) = 6.
        if (index < 0) {
            index = reverse ? 0 : -1;
        }

        int nextIndex = reverse
                ? Math.floorMod(index - 1, availableSlots.size())
                : Math.floorMod(index + 1, availableSlots.size());

        execute(player, availableSlots.get(nextIndex));
    }

    public static boolean execute(Player player, int slot) {
        // Basic attacks, and domain cancel during a domain, are answered by the helper. If it
        // declines, the switch below returns false unless the slot matches a revival constant.
        if (RioTechniqueHelper.switchDefault(player, slot)) {
            return true;
        }

        // Each revival slot has its own cost. Only the physical revival sets the physical flag,
        // and the domain revival is refused with false while a domain expansion is already active.
        return switch (slot) {
            case RioConstants.SLOT_REVIVAL_PHYSICAL -> RioTechniqueHelper.setInfo(player, slot, Component.m_237113_("降霊・物理").getString(), RioConstants.COST_REVIVAL_PHYSICAL, false, true, RioConstants.OGAMI_TECHNIQUE_ID);
            case RioConstants.SLOT_REVIVAL_TECHNIQUE -> RioTechniqueHelper.setInfo(player, slot, Component.m_237113_("降霊・術式").getString(), RioConstants.COST_REVIVAL_TECHNIQUE, false, false, RioConstants.OGAMI_TECHNIQUE_ID);
            case RioConstants.SLOT_REVIVAL_TOJI -> RioTechniqueHelper.setInfo(player, slot, Component.m_237113_("降霊・禪院甚爾").getString(), getRevivalTojiCost(player), false, false, RioConstants.OGAMI_TECHNIQUE_ID);
            case RioConstants.SLOT_REVIVAL_DOMAIN -> player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()) ? false : RioTechniqueHelper.setInfo(player, slot, Component.m_237113_("降霊・領域").getString(), RioConstants.COST_REVIVAL_DOMAIN, false, false, RioConstants.OGAMI_TECHNIQUE_ID);
            default -> false;
        };
    }

    /**
     * Special grade or above pays a fixed 4000. A player that is not a ServerPlayer always pays
     * the standard constant, because the grade lookup needs a ServerPlayer.
     */
    private static int getRevivalTojiCost(Player player) {
        return player instanceof ServerPlayer serverPlayer
                && RioGradeHelper.getSorcererGrade(serverPlayer) >= RioGradeHelper.GRADE_SPECIAL
                        ? 4000
                        : RioConstants.COST_REVIVAL_TOJI;
    }

    private static List<Integer> buildAvailableSlots(Player player) {
        List<Integer> slots = new ArrayList<>();
        slots.add(RioConstants.SLOT_ATTACK);
        slots.add(RioConstants.SLOT_STRONG_ATTACK);
        slots.add(RioConstants.SLOT_CONTINUOUS_ATTACK);
        slots.add(RioConstants.SLOT_REVIVAL_PHYSICAL);
        slots.add(RioConstants.SLOT_REVIVAL_TECHNIQUE);
        slots.add(RioConstants.SLOT_REVIVAL_TOJI);
        // Exactly one of the domain revival and cancel domain slots is added, depending on the
        // domain expansion effect, so the list always has seven entries.
        if (!player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            slots.add(RioConstants.SLOT_REVIVAL_DOMAIN);
        }
        if (player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            slots.add(RioConstants.SLOT_CANCEL_DOMAIN);
        }
        return slots;
    }
}
