/*
 * Carries one chosen technique id from client to server. On arrival it passes the id, with the
 * sending player, to RioSelectTechniqueProcedure.execute.
 */
package com.midevex.jujutsucraftrio.network;

import com.midevex.jujutsucraftrio.procedures.RioSelectTechniqueProcedure;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RioSelectTechniqueMessage {
	private final int techniqueId;

	public RioSelectTechniqueMessage(int techniqueId) {
		this.techniqueId = techniqueId;
	}

	public int techniqueId() {
		return techniqueId;
	}

	/**
	 * The id is written as a plain 4-byte int, and decode reads it back the same way, so the two
	 * must change together.
	 */
	public static void encode(RioSelectTechniqueMessage message, FriendlyByteBuf buffer) {
		buffer.writeInt(message.techniqueId);
	}

	public static RioSelectTechniqueMessage decode(FriendlyByteBuf buffer) {
		return new RioSelectTechniqueMessage(buffer.readInt());
	}

	public static void handle(RioSelectTechniqueMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// The procedure runs inside enqueueWork. A null sender, as on a packet that did not come
		// from a player connection, skips it.
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player != null) {
				RioSelectTechniqueProcedure.execute(player, message.techniqueId());
			}
		});
		// The packet is marked handled right away, before the queued work has run.
		context.setPacketHandled(true);
	}
}
