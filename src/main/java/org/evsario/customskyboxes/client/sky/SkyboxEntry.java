package org.evsario.customskyboxes.client.sky;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable description of a configured skybox. The {@code appliedAtTick} field captures
 * the world time when the entry was applied so {@link FadeController} can compute fade phases.
 */
public record SkyboxEntry(
        ResourceLocation texture,
        boolean isGif,
        float scale,
        float opacity,
        int fadeInTicks,
        int fadeOutTicks,
        long appliedAtTick,
        /** Solid color, or {@link #NO_COLOR} for none. */
        int color,
        /** Star amount; the color factories clamp it to {@code [1, 10]}, default 1. */
        int starAmount,
        /** When {@code true}, the cloud plane is tinted by the time of day. */
        boolean skyColor,
        boolean dayCycle,
        /** Animation playback speed; {@code 1.0} is normal speed. */
        float speed,
        /** Yaw rotation of the dome, default {@code 0}. */
        float rotation) {

    /**
     * Defaults speed to 1 and rotation to 0.
     */
    public SkyboxEntry(ResourceLocation texture, boolean isGif, float scale, float opacity,
                       int fadeInTicks, int fadeOutTicks, long appliedAtTick,
                       int color, int starAmount, boolean skyColor, boolean dayCycle) {
        this(texture, isGif, scale, opacity, fadeInTicks, fadeOutTicks, appliedAtTick,
                color, starAmount, skyColor, dayCycle, 1f, 0f);
    }

    /**
     * Defaults to no colour, starAmount 1, no sky-colour tint, day cycle on, speed 1 and rotation
     * 0.
     */
    public SkyboxEntry(ResourceLocation texture, boolean isGif, float scale, float opacity,
                       int fadeInTicks, int fadeOutTicks, long appliedAtTick) {
        this(texture, isGif, scale, opacity, fadeInTicks, fadeOutTicks, appliedAtTick,
                NO_COLOR, 1, false, true, 1f, 0f);
    }

    /**
     * Same as the seven-argument form, with opacity fixed at 1.
     */
    public SkyboxEntry(ResourceLocation texture, boolean isGif, float scale,
                       int fadeInTicks, int fadeOutTicks, long appliedAtTick) {
        this(texture, isGif, scale, 1f, fadeInTicks, fadeOutTicks, appliedAtTick,
                NO_COLOR, 1, false, true, 1f, 0f);
    }

    /**
     * Every bit is set, which is opaque white. ofColor with this value yields an entry whose
     * isVanilla() is true.
     */
    public static final int NO_COLOR = 0xFFFFFFFF;

    /** Canonical color-only factory. All other color factories are overloads of this. */
    public static SkyboxEntry ofColor(int color, float scale, float opacity,
                                       int fadeInTicks, int fadeOutTicks, int starAmount,
                                       boolean dayCycle) {
        // Colour entries carry no texture. appliedAtTick starts at 0 and is restamped when the
        // manager stores the entry. starAmount is clamped, so 0 becomes 1 and 15 becomes 10.
        return new SkyboxEntry(null, false, scale, opacity, fadeInTicks, fadeOutTicks, 0L, color,
                Math.max(1, Math.min(10, starAmount)), false, dayCycle, 1f, 0f);
    }

    public static SkyboxEntry ofColor(int color, float scale, float opacity,
                                       int fadeInTicks, int fadeOutTicks, int starAmount) {
        return ofColor(color, scale, opacity, fadeInTicks, fadeOutTicks, starAmount, true);
    }

    public static SkyboxEntry ofColor(int color, float scale, float opacity,
                                       int fadeInTicks, int fadeOutTicks) {
        return ofColor(color, scale, opacity, fadeInTicks, fadeOutTicks, 1, true);
    }

    public static SkyboxEntry ofColor(int color, float scale, int fadeInTicks, int fadeOutTicks) {
        return ofColor(color, scale, 1f, fadeInTicks, fadeOutTicks, 1, true);
    }

    /** Sentinel: no texture or color — the entry represents "draw vanilla's skybox". */
    public static SkyboxEntry ofVanilla(float scale, float opacity, int fadeInTicks, int fadeOutTicks) {
        return new SkyboxEntry(null, false, scale, opacity, fadeInTicks, fadeOutTicks, 0L,
                NO_COLOR, 1, false, true, 1f, 0f);
    }

    public boolean isVanilla() {
        // Vanilla requires both conditions: no texture and the NO_COLOR sentinel.
        return texture == null && color == NO_COLOR;
    }

    /**
     * Each with-method copies every other component unchanged.
     */
    public SkyboxEntry withAppliedTick(long tick) {
        return new SkyboxEntry(texture, isGif, scale, opacity, fadeInTicks, fadeOutTicks, tick,
                color, starAmount, skyColor, dayCycle, speed, rotation);
    }

    public SkyboxEntry withSkyColor(boolean skyColor) {
        return new SkyboxEntry(texture, isGif, scale, opacity, fadeInTicks, fadeOutTicks,
                appliedAtTick, color, starAmount, skyColor, dayCycle, speed, rotation);
    }

    public SkyboxEntry withSpeed(float speed) {
        return new SkyboxEntry(texture, isGif, scale, opacity, fadeInTicks, fadeOutTicks,
                appliedAtTick, color, starAmount, skyColor, dayCycle, speed, rotation);
    }

    public SkyboxEntry withRotation(float rotation) {
        return new SkyboxEntry(texture, isGif, scale, opacity, fadeInTicks, fadeOutTicks,
                appliedAtTick, color, starAmount, skyColor, dayCycle, speed, rotation);
    }
}
