/*
 * Sets up the NeoForge client: registers a client command, an end-of-tick handler, a resource
 * reload listener and an optional play payload channel. Each client tick loads the config once,
 * then advances animated textures, biome sky transitions and an autotest hook. On each resource
 * reload, animated textures are reset before resource packs are rescanned. Command payloads from
 * the server are handed to the client work handler and sent back to the server as /customskyboxes
 * commands.
 */
package org.evsario.customskyboxes.neoforge;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlerEvent;

import org.evsario.customskyboxes.Customskyboxes;
import org.evsario.customskyboxes.client.command.SkyboxCommand;
import org.evsario.customskyboxes.client.config.SkyboxConfig;
import org.evsario.customskyboxes.client.resource.ResourcePackScanner;
import org.evsario.customskyboxes.client.sky.SkyboxManager;
import org.evsario.customskyboxes.client.texture.AnimatedTextureRegistry;

final class CustomskyboxesNeoForgeClient {
    /**
     * Set to true before SkyboxConfig.load() runs, so the load happens only on the first tick and
     * is not retried if it throws.
     */
    private static boolean configLoaded;
    /**
     * Built on the first tick and reused afterwards; it holds either the reflected autotest or an
     * empty runnable.
     */
    private static Runnable autotest;

    private CustomskyboxesNeoForgeClient() {}

    static void init(IEventBus modBus) {
        Customskyboxes.LOGGER.info("CustomSkyboxes client init (NeoForge)");

        NeoForge.EVENT_BUS.addListener(RegisterClientCommandsEvent.class,
                event -> SkyboxCommand.register(event.getDispatcher()));

        NeoForge.EVENT_BUS.addListener(TickEvent.ClientTickEvent.class, event -> {
            // The client tick event fires in both phases, so filtering on END keeps the per-tick
            // work to one run per tick.
            if (event.phase == TickEvent.Phase.END) onClientTick();
        });

        modBus.addListener(RegisterClientReloadListenersEvent.class,
                event -> event.registerReloadListener((ResourceManagerReloadListener) manager -> {
                    AnimatedTextureRegistry.get().reset();
                    ResourcePackScanner.get().rescan();
                }));

        // optional() lets the connection proceed when the other side lacks this channel, and
        // workHandler() runs the command on the client thread rather than the network thread.
        modBus.addListener(RegisterPayloadHandlerEvent.class, event -> event.registrar("customskyboxes").optional()
                .play(CommandPayload.ID, CommandPayload::new, handler -> handler.client((payload, context) ->
                        context.workHandler().execute(() -> runServerCommand(payload.command())))));
    }

    private static void onClientTick() {
        if (!configLoaded) {
            configLoaded = true;
            SkyboxConfig.load();
        }
        AnimatedTextureRegistry.get().tick();
        SkyboxManager.get().tickBiomeTransition();
        if (autotest == null) autotest = createAutotest();
        autotest.run();
    }

    private static void runServerCommand(String command) {
        Minecraft client = Minecraft.getInstance();
        // Drops the command when there is no connection, when it is blank, or when it spans lines;
        // for example "reload" is sent as "customskyboxes reload".
        if (client.getConnection() == null || command.isBlank() || command.indexOf('\n') >= 0) return;
        Customskyboxes.LOGGER.info("Server skybox command: /customskyboxes {}", command);
        client.getConnection().sendCommand("customskyboxes " + command);
    }

    // The autotest class is optional; when it is not on the classpath a no-op runs instead.
    private static Runnable createAutotest() {
        try {
            return (Runnable) Class.forName("org.evsario.customskyboxes.client.SkyboxAutoTest")
                    .getMethod("create").invoke(null);
        } catch (ReflectiveOperationException notBuiltIn) {
            return () -> {};
        }
    }

    record CommandPayload(String command) implements CustomPacketPayload {
        static final ResourceLocation ID = Customskyboxes.id("command");
        /**
         * Used as the limit for both reading and writing, so encoded and decoded strings share the
         * same bound.
         */
        static final int MAX_LENGTH = 32767;

        CommandPayload(FriendlyByteBuf buf) {
            // Decoding constructor passed as the reader in the payload registration.
            this(buf.readUtf(MAX_LENGTH));
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeUtf(command, MAX_LENGTH);
        }

        @Override
        public ResourceLocation id() {
            return ID;
        }
    }
}
