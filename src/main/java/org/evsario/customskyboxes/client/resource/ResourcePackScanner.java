package org.evsario.customskyboxes.client.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.evsario.customskyboxes.Customskyboxes;
import org.evsario.customskyboxes.client.sky.SkyboxType;

/**
 * Enumerates skybox textures available across loaded resource packs, grouped by type.
 * Backed by {@link ResourceManager#listResources}; this class snapshots the result on demand.
 */
public final class ResourcePackScanner {
    private static final ResourcePackScanner INSTANCE = new ResourcePackScanner();

    public static ResourcePackScanner get() { return INSTANCE; }

    /**
     * Each list is built fully and then swapped in whole, so list() never sees a half-filled list.
     */
    private final Map<SkyboxType, List<String>> byType = new ConcurrentHashMap<>();

    private ResourcePackScanner() {
        // Pre-filled so list() returns an empty list before the first rescan.
        for (SkyboxType t : SkyboxType.values()) byType.put(t, Collections.emptyList());
    }

    /** Re-walk all loaded resource packs and cache the list of files per type. */
    public void rescan() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        ResourceManager rm = mc.getResourceManager();
        for (SkyboxType type : SkyboxType.values()) {
            // Non-texture types are reset to empty, so a rescan leaves no stale names for them.
            if (!type.isTextureBased()) {
                byType.put(type, Collections.emptyList());
                continue;
            }
            String prefix = type.subfolder();
            List<String> names = new ArrayList<>();
            try {
                // Only files in the customskyboxes namespace ending in .png or .gif are kept.
                // Other namespaces are not listed, though resolveTexture accepts them.
                Map<ResourceLocation, ?> found = rm.listResources(prefix,
                        loc -> "customskyboxes".equals(loc.getNamespace())
                                && (loc.getPath().endsWith(".png") || loc.getPath().endsWith(".gif")));
                for (ResourceLocation id : found.keySet()) {
                    // basename: drop the subfolder prefix so users only need to type "myfile".
                    String path = id.getPath();
                    int slash = path.lastIndexOf('/');
                    // Names are not de-duplicated, so files with the same basename in nested
                    // folders under the prefix appear twice.
                    String fname = slash >= 0 ? path.substring(slash + 1) : path;
                    names.add(fname);
                }
            } catch (Exception e) {
                // After a failure, the names gathered so far are still sorted and stored.
                Customskyboxes.LOGGER.warn("Error scanning {}", prefix, e);
            }
            Collections.sort(names);
            byType.put(type, names);
        }
        Customskyboxes.LOGGER.info("ResourcePackScanner rescan: {}",
                byType.entrySet().stream().map(e -> e.getKey().id() + "=" + e.getValue().size()).toList());
    }

    public List<String> list(SkyboxType type) {
        return byType.getOrDefault(type, Collections.emptyList());
    }

    /**
     * Resolve a user-provided name (a bare filename, a path, or a full resource location)
     * to a ResourceLocation the texture cache can load. Returns {@code null} if the input
     * is blank or not a valid location.
     */
    public static ResourceLocation resolveTexture(SkyboxType type, String input) {
        if (input == null || input.isBlank()) return null;
        // A colon means a full location, which is parsed as given and may use any namespace.
        if (input.contains(":")) {
            try {
                return ResourceLocation.parse(input);
            } catch (Exception e) {
                return null;
            }
        }
        // Inputs containing a slash are taken as full paths; bare names go under the type's subfolder.
        String path = input.contains("/") ? input : type.subfolder() + "/" + input;
        try {
            return ResourceLocation.fromNamespaceAndPath("customskyboxes", path);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isGif(ResourceLocation id) {
        // Detection uses only the path suffix, and the match is case-sensitive.
        return id != null && id.getPath().endsWith(".gif");
    }
}
