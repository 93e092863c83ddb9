// Stand-in for NeoForge 21.1: registers a mod's payloads with their codecs and handlers.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        // This stub passes only the type, codec, handler and version, while NeoForge's registrar
        // also records the play protocol and serverbound direction.
        NetworkRegistry.register(new NetworkRegistry.Registration<>(type, codec, handler, version));
        return this;
    }
}
