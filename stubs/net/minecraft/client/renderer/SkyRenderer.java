// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.client.renderer;

/** Mixin target of {@code SkyRenderingMixin}; the game's sky pass is played by the example. */
public class SkyRenderer {
}
