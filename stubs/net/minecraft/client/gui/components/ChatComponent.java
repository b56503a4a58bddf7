// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The chat box: every message added, oldest first. */
public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        // No 100-message cap, unlike the game's chat.
        messages.add(message);
    }

    public List<Component> getMessages() {
        return messages;
    }
}
