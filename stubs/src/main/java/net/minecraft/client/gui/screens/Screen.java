// Stand-in of Minecraft 1.20.1 for running the add-on here: a screen with widgets; opening it runs its init (m_7856_), which the game runs again on resize.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class Screen {
    private final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    protected Minecraft f_96541_;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.width = width;
        this.height = height;
        children.clear();
        m_7856_();
    }

    // The window took a new size: laid out again through init, which clears the widgets first.
    public void resize(Minecraft minecraft, int width, int height) {
        init(minecraft, width, height);
    }

    protected void m_7856_() {
    }

    protected <T extends GuiEventListener> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }
}
