// Stand-in of Minecraft 1.20.1 (ClientboundSetTitlesAnimationPacket) for running the add-on here:
// the title timings it carries.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitlesAnimationPacket implements Packet<Object> {
    public final int fadeIn;
    public final int stay;
    public final int fadeOut;

    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }
}
