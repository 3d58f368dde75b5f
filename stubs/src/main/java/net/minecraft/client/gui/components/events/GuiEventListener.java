// Stand-in of Minecraft 1.20.1 for running the add-on here: something on a screen.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
