/*
 * Shared helpers that register a technique slot with the base mod's decide procedure. setInfo
 * forwards the slot, name, cost, flags and technique id, and always returns true. switchDefault
 * covers the three basic attack slots and, during a domain, the cancel slot. It uses the player's
 * active technique, or the second technique when SecondTechnique is set. It returns false for
 * every other slot so callers can fall back to their own tables.
 */
package com.midevex.jujutsucraftrio.procedures;

import com.midevex.jujutsucraftrio.RioConstants;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class RioTechniqueHelper {
    private RioTechniqueHelper() {
    }

    public static boolean setInfo(Player player, int slot, String name, double cost, boolean cursewave,
            boolean physical, int techniqueId) {
        // The decide procedure takes the two flags and the cost first, then the technique id, slot
        // and name, which is a different order from setInfo's parameters.
        TechniqueDecideProcedure.execute(player, cursewave, physical, cost, techniqueId, slot, name);
        return true;
    }

    public static boolean switchDefault(Player player, int slot) {
        // Slots 0, 1 and 2 map to translation keys attack1 to attack3 through slot + 1, with zero
        // cost and the physical flag. For example, slot 2 uses jujutsu.technique.attack3.
        if (slot >= 0 && slot <= 2) {
            // Holding the loudspeaker makes these slots decline, so the caller's own handling runs
            // instead.
            if (isHoldingLoudspeaker(player)) {
                return false;
            }

            // A missing capability falls back to fresh default variables instead of failing.
            JujutsucraftModVariables.PlayerVariables variables = player.getCapability(
                    JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
                    null).orElse(new JujutsucraftModVariables.PlayerVariables());
            int techniqueId = variables.SecondTechnique
                    ? (int) variables.PlayerCurseTechnique2
                    : (int) variables.PlayerCurseTechnique;
            return setInfo(player, slot, Component.m_237115_("jujutsu.technique.attack" + (slot + 1)).getString(), 0.0D,
                    false, true, techniqueId);
        }

        // The cancel slot is handled only while the domain expansion effect is active; otherwise
        // it returns false like any unknown slot.
        if (slot == RioConstants.DOMAIN_CANCEL_SLOT && player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            if (isHoldingLoudspeaker(player)) {
                return false;
            }

            JujutsucraftModVariables.PlayerVariables variables = player.getCapability(
                    JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
                    null).orElse(new JujutsucraftModVariables.PlayerVariables());
            int techniqueId = variables.SecondTechnique
                    ? (int) variables.PlayerCurseTechnique2
                    : (int) variables.PlayerCurseTechnique;
            return setInfo(player, slot, Component.m_237115_("jujutsu.technique.cancel_domain").getString(), 0.0D,
                    false, true, techniqueId);
        }

        return false;
    }

    private static boolean isHoldingLoudspeaker(Player player) {
        // Compares the registry key of the main-hand item as text. An empty hand or an item with
        // no key counts as not holding the loudspeaker.
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) {
            return false;
        }

        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && "jujutsucraft:loudspeaker".equals(key.toString());
    }
}
