// Stand-in of Minecraft 1.20.1 (Item) for running the add-on here: an item kind.
package net.minecraft.world.item;

public class Item {
}
