// Stand-in of Minecraft 1.20.1 (ItemEntity) for running the add-on here: a dropped stack.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;
    private int pickUpDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

    /**
     * Only stored; in the game it counts down before pickup is allowed.
     */
    public void m_32010_(int delay) {
        this.pickUpDelay = delay;
    }
}
