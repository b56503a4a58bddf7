// Stand-in for NeoForge (for Minecraft 1.21.5), so this mod builds and runs here.
package net.neoforged.neoforge.client.event;

import com.mojang.brigadier.CommandDispatcher;

import net.neoforged.bus.api.Event;

/** Posted on the game bus so mods add their client-side commands. */
public class RegisterClientCommandsEvent extends Event {
    private final CommandDispatcher<Object> dispatcher;

    public RegisterClientCommandsEvent(CommandDispatcher<Object> dispatcher) {
        this.dispatcher = dispatcher;
    }

    public CommandDispatcher<Object> getDispatcher() {
        return dispatcher;
    }
}
