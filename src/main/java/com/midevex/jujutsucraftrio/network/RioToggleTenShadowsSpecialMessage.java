/*
 * Carries an empty client-to-server request. It has
 * RioRabbitBoostHandler.toggleTenShadowsSpecialMode run for the sending player on the server
 * thread.
 */
package com.midevex.jujutsucraftrio.network;

import com.midevex.jujutsucraftrio.event.RioRabbitBoostHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RioToggleTenShadowsSpecialMessage {
	public static void encode(RioToggleTenShadowsSpecialMessage message, FriendlyByteBuf buffer) {
	}

	/**
	 * Every instance is alike, so decoding builds a new one without reading the buffer.
	 */
	public static RioToggleTenShadowsSpecialMessage decode(FriendlyByteBuf buffer) {
		return new RioToggleTenShadowsSpecialMessage();
	}

	public static void handle(RioToggleTenShadowsSpecialMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// The handler call runs later on the server thread, not inside handle itself.
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player != null) {
				RioRabbitBoostHandler.toggleTenShadowsSpecialMode(player);
			}
		});
		context.setPacketHandled(true);
	}
}
