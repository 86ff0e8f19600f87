// Stand-in for Forge's SimpleChannel: messages cross encoded, then decoded and consumed.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

@SuppressWarnings("unchecked")
public class SimpleChannel {
    private final Map<Class<?>, MessageBuilder<Object>> messages = new HashMap<>();

    /**
     * Index and direction are ignored, while Forge checks direction on receipt.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) { return new MessageBuilder<>(type); }

    public void send(PacketDistributor.PacketTarget target, Object message) { target.player().receive(deliver(message, null)); }

    public void sendToServer(ServerPlayer sender, Object message) { deliver(message, sender); }

    private Object deliver(Object message, ServerPlayer sender) {
        MessageBuilder<Object> builder = messages.get(message.getClass());
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        builder.encoder.accept(message, buffer);
        Object decoded = builder.decoder.apply(buffer);
        // Runs the consumer at once on the calling thread, while Forge's consumerMainThread queues
        // it on the main thread.
        builder.consumer.accept(decoded, () -> new NetworkEvent.Context(sender));
        return decoded;
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(Class<M> type) { this.type = type; }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) { this.consumer = consumer; return this; }

        public void add() { messages.put(type, (MessageBuilder<Object>) this); }
    }
}
