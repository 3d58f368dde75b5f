/*
 * Carries an empty client-to-server request. On the server thread, it has RioRabbitBoostHandler
 * cycle the sending player's technique multiplier.
 */
package com.midevex.jujutsucraftrio.network;

import com.midevex.jujutsucraftrio.event.RioRabbitBoostHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RioCycleMultiplierMessage {
	/**
	 * The message has no fields, so nothing is written and decode has nothing to read.
	 */
	public static void encode(RioCycleMultiplierMessage message, FriendlyByteBuf buffer) {
	}

	public static RioCycleMultiplierMessage decode(FriendlyByteBuf buffer) {
		return new RioCycleMultiplierMessage();
	}

	public static void handle(RioCycleMultiplierMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// enqueueWork moves the change off the network thread and onto the server thread.
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player != null) {
				RioRabbitBoostHandler.cycleTechniqueMultiplier(player);
			}
		});
		context.setPacketHandled(true);
	}
}
