// Stand-in of Forge 47 for running the add-on here: an entity about to move to another level.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

public class EntityTravelToDimensionEvent extends EntityEvent {
    public EntityTravelToDimensionEvent(Entity entity) {
        super(entity);
    }
}
