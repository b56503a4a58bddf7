/*
 * Wraps a command string in a custom network payload and sends skybox subcommands to the server.
 * CODEC encodes the record through write and read as one length-capped UTF string under the ID
 * type. run needs no payload: it sends the text as a command prefixed with customskyboxes.
 */
package org.evsario.customskyboxes.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.evsario.customskyboxes.Customskyboxes;

/**
 * Payload carrying a skybox subcommand.
 *
 * {@link #run} sends the command as a normal slash command ("/customskyboxes ..."),
 * so it passes through the server's command tree and normal permission checks.
 */
public record ServerCommandPayload(String command) implements CustomPacketPayload {
    /**
     * The same cap bounds both write and read, so both ends agree on the longest command.
     */
    public static final int MAX_LENGTH = 32767;

    public static final Type<ServerCommandPayload> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("customskyboxes", "command"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ServerCommandPayload> CODEC = CustomPacketPayload.codec(
            ServerCommandPayload::write,
            ServerCommandPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(command, MAX_LENGTH);
    }

    private static ServerCommandPayload read(RegistryFriendlyByteBuf buf) {
        return new ServerCommandPayload(buf.readUtf(MAX_LENGTH));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void run(Minecraft client, String command) {
        // Nothing is sent when there is no server connection, when the text is blank, or when it
        // holds a newline.
        if (client.getConnection() == null || command.isBlank() || command.indexOf('\n') >= 0) return;
        Customskyboxes.LOGGER.info("Server skybox command: /customskyboxes {}", command);
        client.getConnection().sendCommand("customskyboxes " + command);
    }
}
