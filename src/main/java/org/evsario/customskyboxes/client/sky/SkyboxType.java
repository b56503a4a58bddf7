package org.evsario.customskyboxes.client.sky;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Slots that a skybox entry can supply textures for.
 */
public enum SkyboxType {
    /**
     * The id is the name that fromId matches and the subfolder name.
     */
    SKY("sky", true),
    DAY_SKY("day_sky", true),
    NIGHT_SKY("night_sky", true),
    /**
     * STARS is the only slot not backed by a texture.
     */
    STARS("stars", false),
    SUN("sun", true),
    MOON("moon", true),
    CLOUDS("clouds", true),
    RAIN("rain", true),
    SNOW("snow", true);

    private final String id;
    private final boolean textureBased;

    SkyboxType(String id, boolean textureBased) {
        this.id = id;
        this.textureBased = textureBased;
    }

    public String id() {
        return id;
    }

    public String subfolder() {
        return id;
    }

    public boolean isTextureBased() {
        return textureBased;
    }

    /**
     * Slots whose size in the sky can be tuned with a scale value: the sun, the moon
     * and the stars.
     */
    public boolean hasScale() {
        // STARS counts as scalable here, but SkyboxTextures.activeScale eases only SUN and MOON.
        return this == SUN || this == MOON || this == STARS;
    }

    public static Optional<SkyboxType> fromId(String id) {
        if (id == null) {
            return Optional.empty();
        }
        // Matching ignores case. A null or unknown id gives an empty Optional.
        return Arrays.stream(values()).filter(t -> t.id.equalsIgnoreCase(id)).findFirst();
    }

    public static List<String> allIds() {
        return Arrays.stream(values()).map(SkyboxType::id).toList();
    }
}
