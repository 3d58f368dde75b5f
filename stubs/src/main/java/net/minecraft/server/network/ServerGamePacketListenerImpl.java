// Stand-in of Minecraft 1.20.1 (ServerGamePacketListenerImpl) for running the add-on here: keeps
// every packet sent to the player, in order.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    public final List<Packet<?>> sent = new ArrayList<>();

    public void m_9829_(Packet<?> packet) {
        sent.add(packet);
    }
}
