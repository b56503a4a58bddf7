/*
 * Routes the texture id that the weather renderer passes to RenderType.weather through
 * SkyboxSwap.swap, so rain and snow can take the mod's textures.
 */
package org.evsario.customskyboxes.mixin.client;

import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.resources.ResourceLocation;

import org.evsario.customskyboxes.client.sky.SkyboxSwap;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(WeatherEffectRenderer.class)
public abstract class WeatherRenderingMixin {

    /**
     * With require = 0, a missing call site is not an error: the game still loads and weather
     * simply keeps its vanilla textures.
     */
    @ModifyArg(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/RenderType;weather(Lnet/minecraft/resources/ResourceLocation;Z)Lnet/minecraft/client/renderer/RenderType;"), require = 0)
    private ResourceLocation cs$swapWeatherTexture(ResourceLocation id) { return SkyboxSwap.swap(id); }
}
