/*
 * Carries an empty client-to-server signal for the curtain key. The server thread then passes the
 * sending player to RioCurtainHandler.onCurtainKeyPressed.
 */
package com.midevex.jujutsucraftrio.network;

import com.midevex.jujutsucraftrio.event.RioCurtainHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RioToggleCurtainMessage {
	public static void encode(RioToggleCurtainMessage message, FriendlyByteBuf buffer) {
	}

	public static RioToggleCurtainMessage decode(FriendlyByteBuf buffer) {
		return new RioToggleCurtainMessage();
	}

	public static void handle(RioToggleCurtainMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// getSender gives null for a message that arrived on the client, and such a message is
			// skipped.
			if (player != null) {
				RioCurtainHandler.onCurtainKeyPressed(player);
			}
		});
		// The message is marked handled at once, before the queued work has run.
		context.setPacketHandled(true);
	}
}
