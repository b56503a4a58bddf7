/*
 * Connects the mod's client side to Forge events: a command registration, an end-of-tick handler,
 * a resource reload listener and a network channel. Each resource reload resets animated textures
 * and rescans resource packs. Each end tick loads the config once, advances texture animation and
 * biome transitions, then runs an optional auto test. Commands arriving over the channel are
 * queued onto the client thread and issued as customskyboxes commands.
 */
package org.evsario.customskyboxes.forge;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;

import org.evsario.customskyboxes.Customskyboxes;
import org.evsario.customskyboxes.client.command.SkyboxCommand;
import org.evsario.customskyboxes.client.config.SkyboxConfig;
import org.evsario.customskyboxes.client.resource.ResourcePackScanner;
import org.evsario.customskyboxes.client.sky.SkyboxManager;
import org.evsario.customskyboxes.client.texture.AnimatedTextureRegistry;

final class CustomskyboxesForgeClient {
	private static final ResourceLocation CHANNEL = Customskyboxes.id("command");
	private static final int MAX_LENGTH = 32767;
	/**
	 * Set before loading, so a load that throws is not retried on every tick.
	 */
	private static boolean configLoaded;
	/**
	 * Created on the first tick, then reused for the rest of the session, whether it is the auto
	 * test or a no-op.
	 */
	private static Runnable autotest;

	private CustomskyboxesForgeClient() {
	}

	static void init(IEventBus modBus) {
		Customskyboxes.LOGGER.info("CustomSkyboxes client init (Forge)");

		MinecraftForge.EVENT_BUS.addListener(
				(RegisterClientCommandsEvent event) -> SkyboxCommand.register(event.getDispatcher()));

		MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> {
			// Only the END phase runs, so the work happens once per tick rather than twice.
			if (event.phase == TickEvent.Phase.END) {
				onClientTick();
			}
		});

		modBus.addListener((RegisterClientReloadListenersEvent event) -> {
			event.registerReloadListener((ResourceManagerReloadListener) resourceManager -> {
				// The animated texture registry is reset first, then the packs are rescanned.
				AnimatedTextureRegistry.get().reset();
				ResourcePackScanner.get().rescan();
			});
		});

		// The protocol version is "1", but both predicates accept any version, so a version
		// mismatch never rejects a connection.
		NetworkRegistry.newEventChannel(CHANNEL, () -> "1", version -> true, version -> true)
				.addListener(event -> {
					String command = event.getPayload().m_130136_(MAX_LENGTH);
					NetworkEvent.Context context = event.getSource().get();
					// Only packets received on the client act; enqueueWork moves the command from
					// the network thread onto the main thread.
					if (context.getDirection().getReceptionSide().isClient()) {
						context.enqueueWork(() -> runServerCommand(command));
					}
					// Marked handled in every case, including packets that were ignored.
					context.setPacketHandled(true);
				});
	}

	private static void onClientTick() {
		if (!configLoaded) {
			configLoaded = true;
			SkyboxConfig.load();
		}
		AnimatedTextureRegistry.get().tick();
		SkyboxManager.get().tickBiomeTransition();
		if (autotest == null) {
			autotest = createAutotest();
		}
		autotest.run();
	}

	private static void runServerCommand(String command) {
		Minecraft client = Minecraft.m_91087_();
		// Skips the command when that accessor returns null, when the command is blank, or when it
		// spans several lines, so only one non-blank line is ever sent.
		if (client.m_91403_() == null || command.isBlank() || command.indexOf('\n') >= 0) {
			return;
		}
		Customskyboxes.LOGGER.info("Server skybox command: /customskyboxes {}", command);
		// For example, the payload "reload" is sent as "customskyboxes reload".
		client.m_91403_().m_246623_("customskyboxes " + command);
	}

	// The auto test class is optional; a no-op runs when it is not on the classpath.
	private static Runnable createAutotest() {
		try {
			return (Runnable) Class.forName("org.evsario.customskyboxes.client.SkyboxAutoTest").getMethod("create")
					.invoke(null);
		} catch (ReflectiveOperationException notBuiltIn) {
			return () -> {
			};
		}
	}
}
