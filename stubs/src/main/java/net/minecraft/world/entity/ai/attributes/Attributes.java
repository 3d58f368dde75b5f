// Stand-in of Minecraft 1.20.1 (Attributes) for running the add-on here: the five it reads.
package net.minecraft.world.entity.ai.attributes;

import java.util.List;

public final class Attributes {
    public static final Attribute f_22276_ = new Attribute("generic.max_health", 20.0D);
    /**
     * Default follow range 16, speed 0.25; the game's are 32 and 0.7.
     */
    public static final Attribute f_22277_ = new Attribute("generic.follow_range", 16.0D);
    public static final Attribute f_22279_ = new Attribute("generic.movement_speed", 0.25D);
    public static final Attribute f_22281_ = new Attribute("generic.attack_damage", 2.0D);
    public static final Attribute f_22284_ = new Attribute("generic.armor", 0.0D);
    public static final List<Attribute> ALL = List.of(f_22276_, f_22277_, f_22279_, f_22281_, f_22284_);

    private Attributes() {
    }
}
