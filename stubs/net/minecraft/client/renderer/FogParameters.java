// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;

/** Fog from {@code start} to {@code end} blocks away, in the given colour. */
public record FogParameters(float start, float end, FogShape shape, float red, float green, float blue, float alpha) {
    public static final FogParameters NO_FOG = new FogParameters(Float.MAX_VALUE, 0f, FogShape.SPHERE, 0f, 0f, 0f, 0f);
}
