// Stand-in of Minecraft 1.20.1 (Player, with Forge's capability attach) for running the add-on here:
// an inventory, messages kept for reading, and the Forge attack event before a hit.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();

    public Player(Level level) {
        super(EntityType.PLAYER, level);
        MinecraftForge.EVENT_BUS.post(new AttachCapabilitiesEvent<Entity>(this));
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    public boolean m_7500_() {
        return false;
    }

    public boolean m_36356_(ItemStack stack) {
        return inventory.add(stack);
    }

    public void m_6915_() {
    }

    // A player's melee hit: Forge's attack event first, then the hurt.
    public void attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) {
            return;
        }
        target.m_6469_(m_269291_().playerAttack(this), (float) m_21133_(Attributes.f_22281_));
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return (m_7500_() || m_5833_()) && !source.bypassesInvulnerability();
    }
}
