// Stand-in of Minecraft 1.20.1 (MobEffectInstance) for running the add-on here: an effect that acts
// each tick and counts down.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private final int amplifier;
    private int duration;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffect getEffect() {
        return effect;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public int m_19557_() {
        return duration;
    }

    // Returns whether the effect goes on after this tick.
    public boolean tick(LivingEntity entity) {
        if (duration > 0) {
            effect.applyEffectTick(entity, amplifier);
            duration--;
        }
        return duration > 0;
    }
}
