// Stand-in of Minecraft 1.20.1 (MobEffects) for running the add-on here: the five it applies.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("slowness");
    public static final MobEffect f_19603_ = new MobEffect("jump_boost");
    public static final MobEffect f_19606_ = new MobEffect("resistance");
    public static final MobEffect f_19610_ = new MobEffect("blindness");
    public static final MobEffect f_19613_ = new MobEffect("weakness");

    private MobEffects() {
    }
}
