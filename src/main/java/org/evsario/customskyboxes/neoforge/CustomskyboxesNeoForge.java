/*
 * Wires the mod into the NeoForge client: it registers client commands, a per-tick callback, a
 * resource reload listener and an optional server-to-client command channel. On each reload,
 * animated textures are cleared and resource packs are rescanned. Each client tick loads the
 * config once, advances animated textures and biome sky transitions, then runs an auto-test hook
 * that is resolved by reflection on the first tick.
 */
package org.evsario.customskyboxes.neoforge;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.evsario.customskyboxes.Customskyboxes;
import org.evsario.customskyboxes.client.command.SkyboxCommand;
import org.evsario.customskyboxes.client.config.SkyboxConfig;
import org.evsario.customskyboxes.client.network.ServerCommandPayload;
import org.evsario.customskyboxes.client.resource.ResourcePackScanner;
import org.evsario.customskyboxes.client.sky.SkyboxManager;
import org.evsario.customskyboxes.client.texture.AnimatedTextureRegistry;

/** Client-only entrypoint for the NeoForge loader. */
@Mod(value = "customskyboxes", dist = Dist.CLIENT)
public final class CustomskyboxesNeoForge {
    /**
     * Set on the first client tick so that SkyboxConfig.load runs exactly once, during ticking
     * rather than in the constructor.
     */
    private boolean configLoaded;
    /**
     * Resolved on the first tick and cached; from then on it is never null, so the reflective
     * lookup happens only once.
     */
    private Runnable autotest;

    public CustomskyboxesNeoForge(IEventBus modBus) {
        Customskyboxes.LOGGER.info("CustomSkyboxes client init (NeoForge)");
        NeoForge.EVENT_BUS.addListener(
                RegisterClientCommandsEvent.class, event -> SkyboxCommand.register(event.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> onClientTick());
        modBus.addListener(AddClientReloadListenersEvent.class, event -> event.addListener(
                Customskyboxes.id("skybox_scanner"),
                (ResourceManagerReloadListener) manager -> {
                    // The registry is cleared before the rescan, so the scan starts from an empty
                    // registry.
                    AnimatedTextureRegistry.get().reset();
                    ResourcePackScanner.get().rescan();
                }));
        // Optional play-to-client channel: commands sent by the server run on the client thread.
        modBus.addListener(RegisterPayloadHandlersEvent.class, event ->
                event.registrar("1").optional().playToClient(
                        ServerCommandPayload.ID,
                        ServerCommandPayload.CODEC,
                        (payload, context) -> context.enqueueWork(() ->
                                ServerCommandPayload.run(Minecraft.getInstance(), payload.command()))));
    }

    private void onClientTick() {
        if (!this.configLoaded) {
            this.configLoaded = true;
            SkyboxConfig.load();
        }
        AnimatedTextureRegistry.get().tick();
        SkyboxManager.get().tickBiomeTransition();
        // This check comes after the texture and biome updates, so those run even on the tick that
        // first resolves the hook.
        if (this.autotest == null) {
            this.autotest = createAutotest();
        }
        this.autotest.run();
    }

    /**
     * Looks up the class by name and invokes its static no-argument create method. If the class or
     * method is absent, or the call throws, the ReflectiveOperationException is caught and an
     * empty runnable is returned instead.
     */
    private static Runnable createAutotest() {
        try {
            return (Runnable) Class.forName("org.evsario.customskyboxes.client.SkyboxAutoTest")
                    .getMethod("create")
                    .invoke(null);
        } catch (ReflectiveOperationException notBuiltIn) {
            return () -> {
                // Auto-test class not available; no-op.
            };
        }
    }
}
