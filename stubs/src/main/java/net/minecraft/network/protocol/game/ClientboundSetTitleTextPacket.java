// Stand-in of Minecraft 1.20.1 (ClientboundSetTitleTextPacket) for running the add-on here: the title it carries.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitleTextPacket implements Packet<Object> {
    private final Component text;

    public ClientboundSetTitleTextPacket(Component text) {
        this.text = text;
    }

    public Component text() {
        return text;
    }
}
