// Stand-in of Minecraft 1.20.1 (DamageSources) for running the add-on here.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * Kind is a plain string, not a damage type.
     */
    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource("mob", mob, mob);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player, player);
    }

    public DamageSource genericKill() {
        return new DamageSource("genericKill", null, null);
    }
}
