/*
 * Asks the server to toggle Rozetsu's special mode for the sender and carries no payload: encode
 * writes nothing and decode builds a fresh instance. The handler only calls
 * RioRozetsuTechniqueProcedure.toggleSpecialMode when the sender's active technique equals
 * ROZETSU_TECHNIQUE_ID. For any other technique the packet has no effect.
 */
package com.midevex.jujutsucraftrio.network;

import com.midevex.jujutsucraftrio.RioConstants;
import com.midevex.jujutsucraftrio.procedures.RioRozetsuTechniqueProcedure;

import java.util.function.Supplier;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RioToggleRozetsuSpecialModeMessage {
	public static void encode(RioToggleRozetsuSpecialModeMessage message, FriendlyByteBuf buffer) {
	}

	public static RioToggleRozetsuSpecialModeMessage decode(FriendlyByteBuf buffer) {
		return new RioToggleRozetsuSpecialModeMessage();
	}

	public static void handle(RioToggleRozetsuSpecialModeMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player == null) {
				return;
			}
			// When the capability is absent, a fresh PlayerVariables supplies default fields, so
			// the check runs against those defaults instead of failing.
			JujutsucraftModVariables.PlayerVariables vars = player
					.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
					.orElse(new JujutsucraftModVariables.PlayerVariables());
			// SecondTechnique picks which of the two stored technique fields is active. The double
			// value is cast to int, which drops any fraction.
			int techniqueId = vars.SecondTechnique
					? (int) vars.PlayerCurseTechnique2
					: (int) vars.PlayerCurseTechnique;
			if (techniqueId == RioConstants.ROZETSU_TECHNIQUE_ID) {
				RioRozetsuTechniqueProcedure.toggleSpecialMode(player);
			}
		});
		context.setPacketHandled(true);
	}
}
