/*
 * Reworks the vanilla sky pass through SkyRenderer injections. In dimensions with sky light, the
 * head of renderSun draws the dome, the cloud plane and the stars with dayCycle false. The head of
 * renderStars draws the custom stars and zeroes the shader colour before vanilla's own stars, and
 * the return of renderStars resets it to white. In dimensions without sky light, vanilla sun,
 * moon, stars and dark disc are cancelled, and renderSkyDisc draws the dome and stars itself with
 * an identity matrix. Sun and moon get swapped textures, scaled quads and opacity multiplied by
 * their fade alpha. Active and fading-out star entries can both be drawn in the same pass.
 */
package org.evsario.customskyboxes.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogParameters;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.resources.ResourceLocation;

import org.evsario.customskyboxes.client.sky.CustomStarRenderer;
import org.evsario.customskyboxes.client.sky.FadeController;
import org.evsario.customskyboxes.client.sky.SkyDomeRenderer;
import org.evsario.customskyboxes.client.sky.SkyboxEntry;
import org.evsario.customskyboxes.client.sky.SkyboxManager;
import org.evsario.customskyboxes.client.sky.SkyboxSwap;
import org.evsario.customskyboxes.client.sky.SkyboxTextures;
import org.evsario.customskyboxes.client.sky.SkyboxType;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SkyRenderer.class)
public abstract class SkyRenderingMixin {

    /** Renders custom stars for alt dimensions that don't go through renderStars(). */
    @Unique
    private void cs$renderStarsInAltDimension(Matrix4f modelView) {
        // During a transition both a resolved entry and a fading-out one can exist; the method
        // draws nothing only when both are null.
        SkyboxEntry stars = SkyboxManager.get().resolve(SkyboxType.STARS);
        SkyboxManager.FadingOut fadingStars = SkyboxManager.get().getFadingOut(SkyboxType.STARS);
        if (stars == null && fadingStars == null) return;

        Matrix4f projection = RenderSystem.getProjectionMatrix();
        // Standard alpha blending is enabled directly through GL11 so partly transparent stars
        // blend over the dome. No day-cycle brightness exists on this path, so the stars draw at
        // 1.0.
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        if (stars != null) {
            CustomStarRenderer.render(modelView, projection, 1.0f, stars);
        }

        // The fading entry is drawn only while its fade is unfinished and its alpha is positive.
        // It is drawn as a copy that carries fadeAlpha as its fourth constructor argument, 0 and 0
        // in the next two and false in the tenth, with every other argument copied from the fading
        // entry.
        if (fadingStars != null && !FadeController.fadingOutFinished(fadingStars)) {
            float fadeAlpha = FadeController.alphaForFadingOut(fadingStars);
            if (fadeAlpha > 0.0f) {
                SkyboxEntry fe = fadingStars.entry();
                SkyboxEntry fadeEntry = new SkyboxEntry(fe.texture(), fe.isGif(), fe.scale(),
                        fadeAlpha, 0, 0, fe.appliedAtTick(), fe.color(),
                        fe.starAmount(), false, fe.dayCycle());
                CustomStarRenderer.render(modelView, projection, 1.0f, fadeEntry);
            }
        }
    }

    @Inject(method = "renderSkyDisc", at = @At("HEAD"), cancellable = true, require = 0)
    private void cs$suppressTopSky(float r, float g, float b, CallbackInfo ci) {
        boolean altDimension = cs$isAltDimension();
        boolean hasSky = SkyboxTextures.activeEntry(SkyboxType.SKY) != null;
        boolean hasDaySky = SkyboxTextures.activeEntry(SkyboxType.DAY_SKY) != null;
        // NIGHT_SKY counts toward the dome only without sky light; in sky-light dimensions SKY or
        // DAY_SKY alone decide.
        boolean hasDome = hasSky || hasDaySky ||
                (altDimension && SkyboxTextures.activeEntry(SkyboxType.NIGHT_SKY) != null);
        boolean hasStars = SkyboxManager.get().resolve(SkyboxType.STARS) != null;

        // The vanilla disc is cancelled only when a dome is active; with stars alone it still
        // draws.
        if (hasDome || hasStars) {
            // In dimensions without sky light renderSunMoonAndStars() is cancelled,
            // so the dome and stars are drawn here instead.
            if (altDimension) {
                Minecraft mc = Minecraft.getInstance();
                float tickDelta = mc.getDeltaTracker().getGameTimeDeltaPartialTick(true);
                // An identity matrix and a null buffer source are used, so no time-of-day rotation
                // is applied to the dome or the stars here.
                Matrix4f domeMatrix = new Matrix4f();
                if (hasDome) {
                    SkyDomeRenderer.renderIfOverride(domeMatrix, tickDelta, null);
                    SkyDomeRenderer.renderCloudPlaneIfOverride(domeMatrix, null);
                }
                // Stars are drawn after the dome so they land on top of it, and they are drawn
                // even when no dome is active.
                cs$renderStarsInAltDimension(domeMatrix);
            }
            if (hasDome) ci.cancel();
        }
    }

    @Unique
    private static boolean cs$isAltDimension() {
        Minecraft mc = Minecraft.getInstance();
        // A dimension counts as alternate only when it lacks sky light. A missing client or level
        // counts as not alternate, so the vanilla paths run.
        return mc != null && mc.level != null && !mc.level.dimensionType().hasSkyLight();
    }

    @Inject(method = "renderSunMoonAndStars(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;FIFFLnet/minecraft/client/renderer/FogParameters;)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void cs$skipCelestialsInAltDimension(PoseStack ms, MultiBufferSource.BufferSource vcp, float skyAngle, int moonPhase, float rain, float starBrightness, FogParameters fog, CallbackInfo ci) {
        // cs$suppressTopSky draws the dome and stars in place of these celestials.
        if (cs$isAltDimension()) ci.cancel();
    }

    @Inject(method = "renderDarkDisc", at = @At("HEAD"), cancellable = true, require = 0)
    private void cs$skipSkyDarkInAltDimension(CallbackInfo ci) {
        // The dark lower disc is skipped in the same dimensions.
        if (cs$isAltDimension()) ci.cancel();
    }

    @Inject(method = "renderStars(Lnet/minecraft/client/renderer/FogParameters;FLcom/mojang/blaze3d/vertex/PoseStack;)V", at = @At("HEAD"), require = 0)
    private void cs$beforeVanillaStars(FogParameters fog, float brightness, PoseStack ms, CallbackInfo ci) {
        SkyboxEntry stars = SkyboxManager.get().resolve(SkyboxType.STARS);
        SkyboxManager.FadingOut fadingStars = SkyboxManager.get().getFadingOut(SkyboxType.STARS);

        // Returns without touching the shader colour when there is neither an active entry nor an
        // unfinished fade, so vanilla stars render normally.
        if (stars == null && (fadingStars == null || FadeController.fadingOutFinished(fadingStars))) return;

        float effectiveBrightness = brightness;
        // An active entry with dayCycle false ignores vanilla brightness, so 0.3 becomes 1.0. Only
        // the active entry is checked here, so with no active entry a brightness of 0 also skips
        // the fading entry.
        if (stars != null && !stars.dayCycle()) effectiveBrightness = 1.0f;

        if (effectiveBrightness > 0.0f) {
            // The pose is copied so the star renderer gets a snapshot rather than the stack's live
            // matrix.
            Matrix4f modelView = new Matrix4f(ms.last().pose());
            Matrix4f projection = RenderSystem.getProjectionMatrix();

            if (stars != null) {
                CustomStarRenderer.render(modelView, projection, effectiveBrightness, stars);
            }

            if (fadingStars != null && !FadeController.fadingOutFinished(fadingStars)) {
                float fadeAlpha = FadeController.alphaForFadingOut(fadingStars);
                if (fadeAlpha > 0.0f) {
                    SkyboxEntry fe = fadingStars.entry();
                    // A fading entry follows vanilla brightness only if its own dayCycle is true,
                    // whatever the active entry's setting is.
                    float fadeBrightness = fe.dayCycle() ? brightness : 1.0f;
                    if (fadeBrightness > 0.0f) {
                        SkyboxEntry fadeEntry = new SkyboxEntry(fe.texture(), fe.isGif(), fe.scale(),
                                fadeAlpha, 0, 0, fe.appliedAtTick(), fe.color(),
                                fe.starAmount(), false, fe.dayCycle());
                        CustomStarRenderer.render(modelView, projection, fadeBrightness, fadeEntry);
                    }
                }
            }
        }

        // Runs whenever custom stars exist, even if nothing was drawn above. The RETURN injection
        // resets the colour to white.
        RenderSystem.setShaderColor(0.0f, 0.0f, 0.0f, 0.0f);
    }

    @Inject(method = "renderStars(Lnet/minecraft/client/renderer/FogParameters;FLcom/mojang/blaze3d/vertex/PoseStack;)V", at = @At("RETURN"), require = 0)
    private void cs$afterVanillaStars(FogParameters fog, float brightness, PoseStack ms, CallbackInfo ci) {
        SkyboxEntry stars = SkyboxManager.get().resolve(SkyboxType.STARS);
        SkyboxManager.FadingOut fadingStars = SkyboxManager.get().getFadingOut(SkyboxType.STARS);
        // This test is the negation of the head's early return, so the colour is reset in the
        // cases where the head zeroed it.
        if (stars != null || (fadingStars != null && !FadeController.fadingOutFinished(fadingStars))) {
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Renders the sky dome and cloud plane override at the start of renderSun.
     * The pose is rotated by the time of day (X axis) and 90 degrees (Y axis), and the
     * resulting matrix is used for both the sky dome and the cloud plane.
     */
    @Inject(method = "renderSun(FLnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;)V", at = @At("HEAD"), require = 0)
    private void cs$renderSkyDome(float alpha, MultiBufferSource vcp, PoseStack ms, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null) return;
        // Dimensions without sky light are handled in cs$suppressTopSky instead.
        if (!mc.level.dimensionType().hasSkyLight()) return;
        float tickDelta = mc.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        // getTimeOfDay gives a fraction of the day. For example, 0.25 becomes -90 degrees about X,
        // followed by a fixed 90 degrees about Y.
        float angle = mc.level.getTimeOfDay(tickDelta);

        // Push and pop keep the rotation out of the vanilla sun drawing that follows. The matrix
        // is copied before the pop because popping discards that pose.
        ms.pushPose();
        ms.mulPose(Axis.XP.rotationDegrees(-angle * 360.0f));
        ms.mulPose(Axis.YP.rotationDegrees(90.0f));
        Matrix4f domeMatrix = new Matrix4f(ms.last().pose());
        ms.popPose();

        SkyDomeRenderer.renderIfOverride(domeMatrix, tickDelta, vcp);
        SkyDomeRenderer.renderCloudPlaneIfOverride(domeMatrix, vcp);

        // Day-cycle-off stars: render after the dome so they're drawn on top.
        cs$renderDayCycleOffStars(ms);
    }

    /** Renders only stars with dayCycle=false (both active and fading-out) at full brightness. */
    @Unique
    private void cs$renderDayCycleOffStars(PoseStack ms) {
        SkyboxEntry stars = SkyboxManager.get().resolve(SkyboxType.STARS);
        SkyboxManager.FadingOut fadingStars = SkyboxManager.get().getFadingOut(SkyboxType.STARS);

        // Matrices are built only when an entry has dayCycle false and, for the fading one, its
        // fade is unfinished.
        boolean needRender =
                (stars != null && !stars.dayCycle()) ||
                (fadingStars != null && !FadeController.fadingOutFinished(fadingStars)
                        && !fadingStars.entry().dayCycle());
        if (!needRender) return;

        // The stack has already been popped, so these stars use the unrotated pose, not the dome's
        // time-of-day matrix.
        Matrix4f modelView = new Matrix4f(ms.last().pose());
        Matrix4f projection = RenderSystem.getProjectionMatrix();

        if (stars != null && !stars.dayCycle()) {
            CustomStarRenderer.render(modelView, projection, 1.0f, stars);
        }

        if (fadingStars != null && !FadeController.fadingOutFinished(fadingStars)
                && !fadingStars.entry().dayCycle()) {
            float fadeAlpha = FadeController.alphaForFadingOut(fadingStars);
            if (fadeAlpha > 0.0f) {
                SkyboxEntry fe = fadingStars.entry();
                // This builds the same faded copy as in cs$renderStarsInAltDimension, drawn at 1.0
                // because dayCycle is false on this path.
                SkyboxEntry fadeEntry = new SkyboxEntry(fe.texture(), fe.isGif(), fe.scale(),
                        fadeAlpha, 0, 0, fe.appliedAtTick(), fe.color(),
                        fe.starAmount(), false, fe.dayCycle());
                CustomStarRenderer.render(modelView, projection, 1.0f, fadeEntry);
            }
        }
    }

    /**
     * The id handed to RenderType.celestial for the sun is whatever SkyboxSwap.swap returns.
     */
    @ModifyArg(method = "renderSun(FLnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/RenderType;celestial(Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/client/renderer/RenderType;"), require = 0)
    private ResourceLocation cs$swapSunTexture(ResourceLocation id) { return SkyboxSwap.swap(id); }

    /**
     * Scales the sun quad by matching vanilla's size constants (30 / -30).
     */
    @ModifyConstant(method = "renderSun(FLnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;)V", constant = {@Constant(floatValue = 30.0f), @Constant(floatValue = -30.0f)}, require = 0)
    private float cs$sunScale(float original) { return original * SkyboxTextures.activeScale(SkyboxType.SUN); }

    /**
     * Ordinal 0 with argsOnly targets the first float parameter, the sun alpha, at HEAD, so every
     * later use sees the new value. It is multiplied by the resolved sun's fade alpha, so 0.8
     * times 0.5 gives 0.4, and it is left unchanged when no sun resolves.
     */
    @ModifyVariable(method = "renderSun(FLnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;)V", at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private float cs$sunOpacity(float original) {
        SkyboxEntry sun = SkyboxManager.get().resolve(SkyboxType.SUN);
        return sun != null ? original * FadeController.alphaForActive(sun) : original;
    }

    /**
     * Applies the same texture swap as the sun to the moon's celestial render type.
     */
    @ModifyArg(method = "renderMoon(IFLnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/RenderType;celestial(Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/client/renderer/RenderType;"), require = 0)
    private ResourceLocation cs$swapMoonTexture(ResourceLocation id) { return SkyboxSwap.swap(id); }

    /**
     * Scales the moon quad by matching vanilla's size constants (20 / -20).
     */
    @ModifyConstant(method = "renderMoon(IFLnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;)V", constant = {@Constant(floatValue = 20.0f), @Constant(floatValue = -20.0f)}, require = 0)
    private float cs$moonScale(float original) { return original * SkyboxTextures.activeScale(SkyboxType.MOON); }

    /**
     * Ordinal 0 picks the first float parameter, which follows the int moon phase; an unresolved
     * moon leaves it unchanged.
     */
    @ModifyVariable(method = "renderMoon(IFLnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;)V", at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private float cs$moonOpacity(float original) {
        SkyboxEntry moon = SkyboxManager.get().resolve(SkyboxType.MOON);
        return moon != null ? original * FadeController.alphaForActive(moon) : original;
    }
}
