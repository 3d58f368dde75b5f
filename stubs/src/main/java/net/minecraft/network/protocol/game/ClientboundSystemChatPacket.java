// Stand-in of Minecraft 1.20.1 (ClientboundSystemChatPacket) for running the add-on here: a chat or
// action-bar text.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSystemChatPacket implements Packet<Object> {
    private final Component content;
    private final boolean overlay;

    public ClientboundSystemChatPacket(Component content, boolean overlay) {
        this.content = content;
        this.overlay = overlay;
    }

    public Component content() {
        return content;
    }

    public boolean overlay() {
        return overlay;
    }
}
