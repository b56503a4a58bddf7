// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.client.renderer;

/** Mixin target of {@code BackgroundRendererMixin}; the game's fog set-up is played by the example. */
public class FogRenderer {
    public enum FogMode {
        FOG_TERRAIN
    }
}
