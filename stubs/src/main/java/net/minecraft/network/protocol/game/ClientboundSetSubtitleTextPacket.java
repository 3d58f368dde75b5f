// Stand-in of Minecraft 1.20.1 (ClientboundSetSubtitleTextPacket) for running the add-on here: the subtitle it carries.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetSubtitleTextPacket implements Packet<Object> {
    private final Component text;

    public ClientboundSetSubtitleTextPacket(Component text) {
        this.text = text;
    }

    public Component text() {
        return text;
    }
}
