// Stand-in for NeoForge (for Minecraft 1.21.5), so this mod builds and runs here.
package net.neoforged.neoforge.network.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Posted on the mod bus so mods register their payloads, by channel. */
public class RegisterPayloadHandlersEvent extends Event {
    private final Map<ResourceLocation, PayloadRegistrar.Registration<?>> registrations = new HashMap<>();

    public PayloadRegistrar registrar(String version) {
        // The version is ignored here; NeoForge checks it against the other side.
        return new PayloadRegistrar(registrations);
    }

    public Map<ResourceLocation, PayloadRegistrar.Registration<?>> getRegistrations() {
        return registrations;
    }
}
