// Stand-in for NeoForge (for Minecraft 1.21.5), so this mod builds and runs here.
package net.neoforged.neoforge.network.registration;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final Map<ResourceLocation, Registration<?>> registrations;

    public PayloadRegistrar(Map<ResourceLocation, Registration<?>> registrations) {
        this.registrations = registrations;
    }

    /** The channel may be missing on the other side; there is no server here to check it against. */
    public PayloadRegistrar optional() {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // Registering a channel twice replaces the first here; NeoForge rejects duplicates with an
        // exception.
        registrations.put(type.id(), new Registration<>(codec, handler));
        return this;
    }

    /** How one channel's payloads are decoded and handled. */
    public record Registration<T extends CustomPacketPayload>(
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        /** Decodes a payload that arrived in {@code buffer} and hands it to the handler. */
        public void receive(RegistryFriendlyByteBuf buffer, IPayloadContext context) {
            handler.handle(codec.decode(buffer), context);
        }
    }
}
