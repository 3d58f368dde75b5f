// Stand-in of the base mod for running the add-on here: after a technique is chosen, puts the given stack
// in the player's hand (the stand-in keeps no armour slots).
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class SelectedArmorEquipProcedure {
    public static void execute(Entity entity, ItemStack head, ItemStack chest, ItemStack legs, ItemStack feet, ItemStack mainHand,
            ItemStack offHand, ItemStack extra1, ItemStack extra2) {
        if (entity instanceof LivingEntity living && !mainHand.m_41619_()) {
            living.setMainHandItem(mainHand.m_41777_());
        }
    }
}
