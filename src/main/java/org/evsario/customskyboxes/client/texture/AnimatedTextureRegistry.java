package org.evsario.customskyboxes.client.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.resources.ResourceLocation;

import org.evsario.customskyboxes.Customskyboxes;
import org.evsario.customskyboxes.client.sky.SkyboxEntry;
import org.evsario.customskyboxes.client.sky.SkyboxManager;
import org.evsario.customskyboxes.client.sky.SkyboxType;

/** Resolves a skybox source (PNG or GIF) to a renderable texture id. */
public final class AnimatedTextureRegistry {

    private static final AnimatedTextureRegistry INSTANCE = new AnimatedTextureRegistry();

    public static AnimatedTextureRegistry get() {
        return INSTANCE;
    }

    /**
     * Resolved textures are keyed by (type, source) — not source alone — so two slots
     * showing the same GIF keep independent frame timelines.
     */
    private record Key(SkyboxType type, ResourceLocation source) {}

    private final Map<Key, ResourceLocation> resolved = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, GifTexture> gifTextures = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, Key> gifKeys = new ConcurrentHashMap<>();
    private final Set<Key> loading = ConcurrentHashMap.newKeySet();

    private AnimatedTextureRegistry() {
    }

    /**
     * Returns the texture id to draw, or null until loading finishes. A later call returns the
     * cached id. A null source gives null.
     */
    public ResourceLocation resolve(SkyboxType type, ResourceLocation source) {
        if (source == null) {
            return null;
        }
        Key key = new Key(type, source);
        ResourceLocation cached = resolved.get(key);
        if (cached != null) {
            return cached;
        }

        // Plain non-moon textures are registered under their own id. GIFs and moon images become a
        // new texture under customskyboxes:dynamic/.
        boolean isGif = source.getPath().endsWith(".gif");
        // Moon textures are tiled into a 4x2 phase atlas.
        boolean needsMoonAtlas = type == SkyboxType.MOON;

        if (!isGif && !needsMoonAtlas) {
            // Plain textures are registered under their own id once the resource is
            // confirmed to exist.
            if (!loading.contains(key)) {
                // The key stays in loading until the check fails or main-thread registration ends,
                // so repeated calls start only one load.
                loading.add(key);
                Minecraft minecraft = Minecraft.getInstance();
                if (minecraft != null) {
                    // The existence check runs off the main thread. Registration is then posted
                    // back to the main thread through execute.
                    CompletableFuture.runAsync(() -> {
                        try {
                            minecraft.getResourceManager().getResourceOrThrow(source);
                        } catch (Exception ex) {
                            Customskyboxes.LOGGER.error("Texture not found: {} for {}", source, type.id());
                            // Dropping the key after a failed lookup lets a later call try again.
                            loading.remove(key);
                            return;
                        }
                        minecraft.execute(() -> {
                            try {
                                minecraft.getTextureManager().registerAndLoad(source, new SimpleTexture(source));
                            } catch (Exception ignored) {
                                // registration failures are ignored
                            }
                            resolved.put(key, source);
                            loading.remove(key);
                        });
                    });
                } else {
                    // With no client instance nothing is loaded and the key is cleared at once.
                    loading.remove(key);
                }
            }
            // A plain texture returns null on every call until it is cached.
            return null;
        }

        if (loading.contains(key)) {
            return null;
        }
        loading.add(key);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            loading.remove(key);
            return null;
        }
        CompletableFuture.supplyAsync(() -> {
            try {
                // For example, minecraft:textures/sky/a.gif in the SUN slot becomes
                // customskyboxes:dynamic/sun/minecraft_textures_sky_a_gif.
                ResourceLocation dyn = ResourceLocation.fromNamespaceAndPath("customskyboxes",
                        "dynamic/" + type.id() + "/" + source.getNamespace() + "_"
                                + source.getPath().replace('/', '_').replace('.', '_'));
                if (isGif) {
                    // Frames are decoded off-thread; the texture itself is created on
                    // the main thread below.
                    GifTexture.GifData gif = GifTexture.loadData(minecraft.getResourceManager(), source, needsMoonAtlas);
                    // Result slots are: dynamic id, then the GIF data or null, then the atlas
                    // image or null.
                    return new Object[]{dyn, gif, null};
                }
                NativeImage atlas = MoonAtlasBuilder.fromResource(minecraft.getResourceManager(), source);
                return new Object[]{dyn, null, atlas};
            } catch (Exception ex) {
                Customskyboxes.LOGGER.error("Failed to load {} for {}: {}", source, type.id(), ex.getMessage());
                // A null result skips registration. The key is still removed from loading below,
                // so a later call retries.
                return null;
            }
        }).thenAcceptAsync(result -> {
            if (result != null) {
                ResourceLocation dyn = (ResourceLocation) result[0];
                GifTexture.GifData gifData = (GifTexture.GifData) result[1];
                NativeImage atlasImage = (NativeImage) result[2];
                try {
                    AbstractTexture texture;
                    if (gifData != null) {
                        GifTexture gif = GifTexture.fromData(gifData);
                        // gifKeys maps the dynamic id back to its slot and source, so tick can
                        // look up that slot's speed.
                        gifTextures.put(dyn, gif);
                        gifKeys.put(dyn, key);
                        texture = gif;
                    } else {
                        texture = new DynamicTexture(() -> "customskyboxes_atlas", atlasImage);
                    }
                    minecraft.getTextureManager().register(dyn, texture);
                    resolved.put(key, dyn);
                } catch (Exception ex) {
                    Customskyboxes.LOGGER.error("Failed to register {} for {}: {}", dyn, type.id(), ex.getMessage());
                }
            }
            loading.remove(key);
        }, minecraft);
        return null;
    }

    public void tick() {
        // Every registered GIF advances, including ones no slot shows now. Those run at speed 1
        // unless the slot's current or fading entry uses them.
        gifTextures.forEach((dyn, tex) -> tex.tick(speedFor(gifKeys.get(dyn))));
    }

    /**
     * Animation speed follows the slot's current entry, or the slot's fading-out entry
     * when that one shares the same GIF. For any other GIF (or none), speed is 1.
     */
    private static float speedFor(Key key) {
        if (key == null) {
            return 1.0f;
        }
        SkyboxEntry active = SkyboxManager.get().resolve(key.type());
        if (active != null && key.source().equals(active.texture())) {
            return active.speed();
        }
        SkyboxManager.FadingOut fading = SkyboxManager.get().getFadingOut(key.type());
        if (fading != null && key.source().equals(fading.entry().texture())) {
            return fading.entry().speed();
        }
        return 1.0f;
    }

    /** Current decoded frame of the animated texture backing {@code (type, source)}, or {@code -1} if still loading / not a GIF slot. */
    public int gifFrame(SkyboxType type, ResourceLocation source) {
        ResourceLocation dyn = resolved.get(new Key(type, source));
        GifTexture tex = dyn == null ? null : gifTextures.get(dyn);
        return tex == null ? -1 : tex.currentFrame();
    }

    public void reset() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null) {
            for (ResourceLocation id : resolved.values()) {
                // Only release textures registered under our own dynamic/ path; plain
                // textures are stored under their source id and are left alone.
                if ("customskyboxes".equals(id.getNamespace()) && id.getPath().startsWith("dynamic/")) {
                    minecraft.getTextureManager().release(id);
                }
            }
        }
        resolved.clear();
        gifTextures.clear();
        gifKeys.clear();
        loading.clear();
    }
}
