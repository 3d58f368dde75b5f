// Stand-in of Minecraft 1.20.1 (ChatFormatting) for running the add-on here: text colours.
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_PURPLE, GRAY, RED
}
