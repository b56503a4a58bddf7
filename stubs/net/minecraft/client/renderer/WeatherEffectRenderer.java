// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.client.renderer;

/** Mixin target of {@code WeatherRenderingMixin}; the game's rain and snow pass is played by the example. */
public class WeatherEffectRenderer {
}
