// Stand-in of Minecraft 1.20.1 (SoundEvents) for running the add-on here: the two sounds it plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11739_ = new SoundEvent(new ResourceLocation("block.beacon.power_select"));
    public static final SoundEvent f_11860_ = new SoundEvent(new ResourceLocation("block.end_portal.spawn"));

    private SoundEvents() {
    }
}
