// Stand-in of Minecraft 1.20.1 for running the add-on here: a menu behind a container screen.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
}
