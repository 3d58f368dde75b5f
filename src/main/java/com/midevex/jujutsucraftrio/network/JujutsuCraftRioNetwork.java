/*
 * Creates the mod's SimpleChannel, named main under the mod id, and registers five message types
 * on it when common setup runs. register must be given the mod event bus early enough for
 * commonSetup to be called. Each message type is wired to its own encode, decode and handle.
 */
package com.midevex.jujutsucraftrio.network;

import com.midevex.jujutsucraftrio.JujutsuCraftRio;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class JujutsuCraftRioNetwork {
	private static final String PROTOCOL_VERSION = "1";

	/**
	 * The client and server acceptance checks both require the exact string "1". A peer reporting
	 * any other version for this channel is refused, so PROTOCOL_VERSION has to change whenever a
	 * message's wire format or discriminator changes.
	 */
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
			new ResourceLocation(JujutsuCraftRio.MODID, "main"),
			() -> PROTOCOL_VERSION,
			version -> PROTOCOL_VERSION.equals(version),
			version -> PROTOCOL_VERSION.equals(version));

	private JujutsuCraftRioNetwork() {
	}

	public static void register(IEventBus modBus) {
		modBus.addListener(JujutsuCraftRioNetwork::commonSetup);
	}

	private static void commonSetup(FMLCommonSetupEvent event) {
		// Discriminators 0 to 4 travel on the wire to pick the decoder, so both sides must
		// register the same class under the same number. Reordering or renumbering these blocks
		// changes that mapping. consumerMainThread delivers each handle call on the main game
		// thread.
		CHANNEL.messageBuilder(RioSelectTechniqueMessage.class, 0)
				.encoder(RioSelectTechniqueMessage::encode)
				.decoder(RioSelectTechniqueMessage::decode)
				.consumerMainThread(RioSelectTechniqueMessage::handle)
				.add();
		CHANNEL.messageBuilder(RioCycleMultiplierMessage.class, 1)
				.encoder(RioCycleMultiplierMessage::encode)
				.decoder(RioCycleMultiplierMessage::decode)
				.consumerMainThread(RioCycleMultiplierMessage::handle)
				.add();
		CHANNEL.messageBuilder(RioToggleTenShadowsSpecialMessage.class, 2)
				.encoder(RioToggleTenShadowsSpecialMessage::encode)
				.decoder(RioToggleTenShadowsSpecialMessage::decode)
				.consumerMainThread(RioToggleTenShadowsSpecialMessage::handle)
				.add();
		CHANNEL.messageBuilder(RioToggleCurtainMessage.class, 3)
				.encoder(RioToggleCurtainMessage::encode)
				.decoder(RioToggleCurtainMessage::decode)
				.consumerMainThread(RioToggleCurtainMessage::handle)
				.add();
		CHANNEL.messageBuilder(RioToggleRozetsuSpecialModeMessage.class, 4)
				.encoder(RioToggleRozetsuSpecialModeMessage::encode)
				.decoder(RioToggleRozetsuSpecialModeMessage::decode)
				.consumerMainThread(RioToggleRozetsuSpecialModeMessage::handle)
				.add();
	}
}
