/*
 * Replaces the computed fog after vanilla fog setup, but only when that setup reports thick fog
 * and a sky dome override is active, so the dome is not buried in fog. In every other case the
 * vanilla result passes through unchanged.
 */
package org.evsario.customskyboxes.mixin.client;

import com.mojang.blaze3d.shaders.FogShape;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.FogParameters;
import net.minecraft.client.renderer.FogRenderer;

import org.evsario.customskyboxes.client.sky.SkyboxTextures;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FogRenderer.class)
public abstract class BackgroundRendererMixin {

    /**
     * cancellable = true is needed because Mixin only allows setReturnValue on a cancellable
     * callback. require = 0 lets loading continue if setupFog is not found.
     */
    @Inject(method = "setupFog", at = @At("RETURN"), cancellable = true, require = 0)
    private static void cs$suppressFogForSky(Camera camera, FogRenderer.FogMode fogType, Vector4f color,
                                              float viewDistance, boolean thickFog, float tickDelta,
                                              CallbackInfoReturnable<FogParameters> cir) {
        if (thickFog && SkyboxTextures.hasSkyDomeOverride()) {
            FogParameters original = cir.getReturnValue();
            // Fog start and end move to 4x and 8x the view distance, so fog begins past the view
            // distance: 192 gives 768 and 1536. The original colour and alpha are kept.
            cir.setReturnValue(new FogParameters(
                    viewDistance * 4.0F, viewDistance * 8.0F,
                    FogShape.SPHERE,
                    original.red(), original.green(), original.blue(), original.alpha()
            ));
        }
    }
}
