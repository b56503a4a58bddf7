/*
 * Holds the mod id and shared logger, and builds resource locations in the mod's own namespace.
 */
package org.evsario.customskyboxes;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Customskyboxes {
    public static final String MOD_ID    = "customskyboxes";
    public static final Logger LOGGER    = LoggerFactory.getLogger(MOD_ID);

    /**
     * For example, id("sky") gives customskyboxes:sky.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
