/*
 * Receives skybox commands from the server on CHANNEL and runs them on the client. register must
 * be called to install the receiver. Each payload is read as a string, then run is scheduled on
 * the client, where the command is filtered, logged and sent with the mod prefix.
 */
package org.evsario.customskyboxes.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.evsario.customskyboxes.Customskyboxes;

@Environment(EnvType.CLIENT)
public final class ServerCommands {
	public static final class_2960 CHANNEL = new class_2960("customskyboxes", "command");
	public static final int MAX_LENGTH = 32767;

	private ServerCommands() {
	}

	public static void register() {
		ClientPlayNetworking.registerGlobalReceiver(CHANNEL, (client, handler, buf, responseSender) -> {
			String command = buf.method_10800(MAX_LENGTH);
			// The work is handed to the client's executor instead of running inside the receiver
			// callback.
			client.execute(() -> run(client, command));
		});
	}

	// Runs a server-sent command, always prefixed so it only reaches this mod's command tree.
	public static void run(class_310 client, String command) {
		// Nothing is sent when method_1562 returns null, when the command is empty or all
		// whitespace, or when it holds a newline, such as "reload\nx".
		if (client.method_1562() == null || command.isBlank() || command.indexOf('\n') >= 0) {
			return;
		}
		Customskyboxes.LOGGER.info("Server skybox command: /customskyboxes {}", command);
		// For example, "reload" is sent as "customskyboxes reload".
		client.method_1562().method_45730("customskyboxes " + command);
	}
}
