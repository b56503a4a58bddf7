/*
 * Exposes the texture, fade alpha and scale of whichever entry SkyboxManager currently resolves
 * for a slot, for renderers to query. Texture ids come from AnimatedTextureRegistry, which returns
 * null until its asynchronous load finishes, so callers must handle null. Sun and moon scale is
 * eased toward its target across calls, with timestamps and last values kept per slot in two
 * static maps.
 */
package org.evsario.customskyboxes.client.sky;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.evsario.customskyboxes.client.texture.AnimatedTextureRegistry;

/**
 * Texture accessors for the active skybox entries. All methods consult the
 * {@link SkyboxManager}.
 */
public final class SkyboxTextures {

    private SkyboxTextures() {
    }

    /**
     * Last returned sun or moon scale per slot; absent until the first call, which snaps straight
     * to the target.
     */
    private static final Map<SkyboxType, Float> currentScale = new EnumMap<>(SkyboxType.class);
    private static final Map<SkyboxType, Long> lastNanoTimeMap = new EnumMap<>(SkyboxType.class);
    private static final float ANIM_SPEED = 6.0f;

    public static ResourceLocation activeTexture(SkyboxType type) {
        SkyboxEntry e = SkyboxManager.get().resolve(type);
        if (e == null) {
            return null;
        }
        return AnimatedTextureRegistry.get().resolve(type, e.texture());
    }

    public static SkyboxEntry activeEntry(SkyboxType type) {
        return SkyboxManager.get().resolve(type);
    }

    public static boolean hasSkyDomeOverride() {
        return activeEntry(SkyboxType.SKY) != null
                || activeEntry(SkyboxType.DAY_SKY) != null
                || activeEntry(SkyboxType.NIGHT_SKY) != null;
    }

    /**
     * True when either a textured sky dome or the STARS backdrop is active.
     */
    public static boolean hasAltDimensionSkyOverride() {
        return hasSkyDomeOverride() || activeEntry(SkyboxType.STARS) != null;
    }

    public static float activeAlpha(SkyboxType type) {
        return FadeController.alphaForActive(SkyboxManager.get().resolve(type));
    }

    public static float activeScale(SkyboxType type) {
        SkyboxEntry e = SkyboxManager.get().resolve(type);
        float target = e != null ? e.scale() : 1.0f;
        
        if (type != SkyboxType.SUN && type != SkyboxType.MOON) {
            return target;
        }

        long now = System.nanoTime();
        Long prev = lastNanoTimeMap.get(type);
        float dt = 0;
        if (prev != null) {
            // dt is in seconds and capped at 0.1, so after a long pause one call covers at most
            // about 45% of the gap (1 - e^-0.6 ≈ 0.45).
            dt = (now - prev) / 1_000_000_000f;
            dt = Math.min(dt, 0.1f); 
        }
        lastNanoTimeMap.put(type, now);

        Float cur = currentScale.get(type);
        if (cur == null) {
            currentScale.put(type, target);
            return target;
        }

        float diff = target - cur;
        // Within 0.001 of the target the value snaps to it, so the easing does not creep toward it
        // indefinitely.
        if (Math.abs(diff) < 0.001f) {
            currentScale.put(type, target);
            return target;
        }

        // Frame-rate independent exponential smoothing: lerp = 1 - exp(-k * dt)
        float factor = 1.0f - (float) Math.exp(-ANIM_SPEED * dt);
        // Example: at 60 fps dt ≈ 0.0167 and factor = 1 - e^-0.1 ≈ 0.095, so moving from 1.0
        // toward 2.0 gives about 1.095 on the first frame.
        float newScale = cur + diff * factor;
        
        currentScale.put(type, newScale);
        return newScale;
    }
}
