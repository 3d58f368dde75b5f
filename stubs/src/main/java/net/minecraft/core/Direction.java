// Stand-in of Minecraft 1.20.1 (Direction) for running the add-on here.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
