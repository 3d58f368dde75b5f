// Stand-in of Minecraft 1.20.1 (LevelAccessor) for running the add-on here: a type only.
package net.minecraft.world.level;

public interface LevelAccessor {
}
