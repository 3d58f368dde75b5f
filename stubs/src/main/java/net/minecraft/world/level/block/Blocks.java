// Stand-in of Minecraft 1.20.1 (Blocks) for running the add-on here: air, tinted glass, stone and
// water.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block f_50016_ = new Block("air", true, true, false);
    public static final Block f_152498_ = new Block("tinted_glass", false, false, false);
    public static final Block STONE = new Block("stone", false, false, false);
    public static final Block WATER = new Block("water", false, true, true);

    private Blocks() {
    }
}
