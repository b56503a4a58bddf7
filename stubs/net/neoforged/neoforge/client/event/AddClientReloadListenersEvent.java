// Stand-in for NeoForge (for Minecraft 1.21.5), so this mod builds and runs here.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus so mods add what runs each time the resource packs are (re)loaded. */
public class AddClientReloadListenersEvent extends Event {
    private final Map<ResourceLocation, ResourceManagerReloadListener> listeners = new LinkedHashMap<>();

    public void addListener(ResourceLocation id, ResourceManagerReloadListener listener) {
        listeners.put(id, listener);
    }

    public Map<ResourceLocation, ResourceManagerReloadListener> getListeners() {
        return listeners;
    }
}
