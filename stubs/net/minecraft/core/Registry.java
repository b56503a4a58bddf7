// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** The ids of one registry's entries. */
public class Registry<T> {
    private final Set<ResourceLocation> keys;

    public Registry(Set<ResourceLocation> keys) {
        this.keys = Collections.unmodifiableSet(new LinkedHashSet<>(keys));
    }

    public Set<ResourceLocation> keySet() {
        return keys;
    }
}
