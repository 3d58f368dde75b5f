// Stand-in of Minecraft 1.20.1 (Vec2) for running the add-on here: a rotation pair.
package net.minecraft.world.phys;

public class Vec2 {
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
