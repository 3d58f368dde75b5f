// Stand-in of the base mod for running the add-on here: the menu behind the technique selection screen.
package net.mcreator.jujutsucraft.world.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class SelectTechnique2Menu extends AbstractContainerMenu {
}
