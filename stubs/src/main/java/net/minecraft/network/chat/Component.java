// Stand-in of Minecraft 1.20.1 (Component) for running the add-on here: chat text. A translatable
// text shows its key, as the game does for a key its language lacks.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key);
    }
}
