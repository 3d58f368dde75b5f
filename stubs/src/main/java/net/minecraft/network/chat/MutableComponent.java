// Stand-in of Minecraft 1.20.1 (MutableComponent) for running the add-on here: text with a style.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<ChatFormatting> style = new ArrayList<>();

    public MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent m_130940_(ChatFormatting formatting) {
        style.add(formatting);
        return this;
    }

    @Override
    public String getString() {
        return text;
    }

    /**
     * Bare text only, unlike Minecraft, whose form also names the content type.
     */
    @Override
    public String toString() {
        return text;
    }
}
