/*
 * Redirects a request for one of five vanilla sky textures to the custom texture of the matching
 * active skybox slot. It falls back to the given id when there is no override, when the override
 * has no texture, or while its texture is still loading.
 */
package org.evsario.customskyboxes.client.sky;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Maps vanilla skybox texture locations to the corresponding {@link SkyboxType},
 * returning the active custom texture when an override is set.
 */
public final class SkyboxSwap {

    private SkyboxSwap() {
    }

    private static final Map<String, SkyboxType> VANILLA_TO_TYPE = new HashMap<>();

    static {
        VANILLA_TO_TYPE.put("textures/environment/sun.png", SkyboxType.SUN);
        VANILLA_TO_TYPE.put("textures/environment/moon_phases.png", SkyboxType.MOON);
        VANILLA_TO_TYPE.put("textures/environment/clouds.png", SkyboxType.CLOUDS);
        VANILLA_TO_TYPE.put("textures/environment/rain.png", SkyboxType.RAIN);
        VANILLA_TO_TYPE.put("textures/environment/snow.png", SkyboxType.SNOW);
    }

    public static ResourceLocation swap(ResourceLocation id) {
        if (id == null) {
            return null;
        }
        if (!"minecraft".equals(id.getNamespace())) {
            return id;
        }

        // Lookup is by exact path, so only the five listed paths are swapped; any other minecraft
        // texture passes through unchanged.
        SkyboxType type = VANILLA_TO_TYPE.get(id.getPath());
        if (type == null) {
            return id;
        }

        SkyboxEntry entry = SkyboxTextures.activeEntry(type);
        // An active entry that supplies no texture keeps the vanilla texture.
        if (entry != null && entry.texture() == null) {
            return id;
        }

        ResourceLocation override = SkyboxTextures.activeTexture(type);
        return override != null ? override : id;
    }
}
