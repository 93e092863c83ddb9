// Stand-in for NeoForge 21.1: the registered payloads, and the client -> server path that each one takes:
// encoded by its codec into a Netty buffer, decoded back, handled for the server player.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private NetworkRegistry() {}

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler, String version) {}

    public static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();

    static void register(Registration<?> r) {
        if (PAYLOADS.putIfAbsent(r.type().id(), r) != null) throw new IllegalStateException("Duplicate payload " + r.type().id());
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T roundTrip(T payload) {
        Registration<T> r = (Registration<T>) PAYLOADS.get(payload.type().id());
        if (r == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        ByteBuf buf = Unpooled.buffer();
        r.codec().encode(buf, payload);
        T decoded = r.codec().decode(buf);
        if (buf.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes");
        return decoded;
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void sendToServer(T payload) {
        Player player = Minecraft.getInstance().serverPlayer;
        ((Registration<T>) PAYLOADS.get(payload.type().id())).handler().handle(roundTrip(payload), new IPayloadContext() {
            public Player player() { return player; }

            // Runs the task at once on the calling thread, where NeoForge schedules it on the main
            // thread.
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
