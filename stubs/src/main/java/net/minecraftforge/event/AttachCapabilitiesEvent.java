// Stand-in of Forge 47 for running the add-on here: posted when an object is made, so mods attach their capabilities.
package net.minecraftforge.event;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class AttachCapabilitiesEvent<T> extends Event {
    private final T object;

    public AttachCapabilitiesEvent(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }

    public <C> void addCapability(net.minecraftforge.common.capabilities.Capability<C> capability, C value) {
        if (object instanceof Entity entity) {
            entity.attachCapability(capability, value);
        }
    }
}
