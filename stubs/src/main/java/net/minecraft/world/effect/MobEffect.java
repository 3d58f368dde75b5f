// Stand-in of Minecraft 1.20.1 (MobEffect) for running the add-on here: a named effect with a
// per-tick action, which the base mod's effects fill in.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final String name;

    public MobEffect(String name) {
        this.name = name;
    }

    public void applyEffectTick(LivingEntity entity, int amplifier) {
    }

    @Override
    public String toString() {
        return name;
    }
}
