// Stand-in of Minecraft 1.20.1 (Packet) for running the add-on here: something sent to a client.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
