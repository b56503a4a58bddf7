// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * The connection to the server. As under NeoForge, a command is first tried on the client
 * command dispatcher; there is no server here to take the commands it does not know.
 */
public class ClientPacketListener {
    private final CommandDispatcher<Object> clientCommands = new CommandDispatcher<>();

    public CommandDispatcher<Object> getClientCommands() {
        return clientCommands;
    }

    /** Sends a command typed without its leading slash. */
    public void sendCommand(String command) {
        Minecraft mc = Minecraft.getInstance();
        try {
            clientCommands.execute(command, mc.player);
        } catch (CommandSyntaxException e) {
            mc.gui.getChat().addMessage(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
        }
    }
}
