// Stand-in of Forge 47 for running the add-on here: a loopback channel from the client of the
// integrated server to it. A message is encoded, decoded, and handed to its handler on the server's
// main thread with the server player of the client's local player as sender.
package net.minecraftforge.network.simple;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, MessageBuilder<?>> messages = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id);
    }

    public Map<Class<?>, MessageBuilder<?>> messages() {
        return messages;
    }

    public void sendToServer(Object message) {
        MessageBuilder<?> builder = messages.get(message.getClass());
        if (builder == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on " + name);
        }
        Minecraft minecraft = Minecraft.m_91087_();
        MinecraftServer server = minecraft.getSingleplayerServer();
        // Gives a null sender when no server player matches the local player, while in Forge the
        // sender is the player of the connection the message came on.
        ServerPlayer sender = server.m_6846_().m_11314_().stream()
                .filter(player -> player.m_20148_().equals(minecraft.f_91074_.m_20148_())).findFirst().orElse(null);
        builder.deliver(message, server, sender);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id) {
            this.channel = channel;
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = handler;
            return this;
        }

        public void add() {
            for (MessageBuilder<?> other : channel.messages.values()) {
                if (other.id == id) {
                    throw new IllegalStateException("Duplicate message id " + id);
                }
            }
            channel.messages.put(type, this);
        }

        public int id() {
            return id;
        }

        private void deliver(Object message, MinecraftServer server, ServerPlayer sender) {
            FriendlyByteBuf buffer = new FriendlyByteBuf();
            encoder.accept(type.cast(message), buffer);
            M received = decoder.apply(buffer);
            NetworkEvent.Context context = new NetworkEvent.Context(sender);
            // Calls the handler directly inside the server task, while Forge's consumerMainThread
            // queues it with enqueueWork and marks the packet handled itself; here it is left
            // unmarked unless the handler does so.
            server.execute(() -> handler.accept(received, () -> context));
        }
    }
}
