/*
 * Draws a custom sky for one dimension through Fabric's sky renderer hook. On each frame it draws
 * the sky dome and cloud plane only when a sky, day-sky or night-sky skybox resolves, then always
 * attempts stars. During a transition, stars are drawn from both the active entry and the entry
 * still fading out.
 */
package org.evsario.customskyboxes.client.sky;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.DimensionRenderingRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1937;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class AltDimensionSkyRenderer implements DimensionRenderingRegistry.SkyRenderer {

	/**
	 * Private, so instances come only from register().
	 */
	private AltDimensionSkyRenderer() {}

	public static void register() {
		var renderer = new AltDimensionSkyRenderer();
		DimensionRenderingRegistry.registerSkyRenderer(class_1937.field_25181, renderer);
	}

	@Override
	public void render(WorldRenderContext context) {
		var tickCounter = context.tickCounter();
		float tickDelta = tickCounter.method_60637(true);
		// Copied so the renderers below get their own matrix instead of the global one.
		var modelViewMatrix = new Matrix4f(RenderSystem.getModelViewMatrix());

		boolean hasSky = SkyboxManager.get().resolve(SkyboxType.SKY) != null
			|| SkyboxManager.get().resolve(SkyboxType.DAY_SKY) != null
			|| SkyboxManager.get().resolve(SkyboxType.NIGHT_SKY) != null;

		if (hasSky) {
			SkyDomeRenderer.renderIfOverride(modelViewMatrix, tickDelta, null);
			SkyDomeRenderer.renderCloudPlaneIfOverride(modelViewMatrix, null);
		}

		renderStars(modelViewMatrix);
	}

	private void renderStars(Matrix4f modelViewMatrix) {
		var starEntry = SkyboxManager.get().resolve(SkyboxType.STARS);
		var fadingOut = SkyboxManager.get().getFadingOut(SkyboxType.STARS);
		// Skip when there is neither a current nor a fading star entry.
		if (starEntry == null && fadingOut == null) {
			return;
		}
		var projectionMatrix = RenderSystem.getProjectionMatrix();
		// Stars here get full brightness; any dimming comes only from the entry's own alpha.
		float brightness = 1.0F;

		if (starEntry != null) {
			CustomStarRenderer.render(modelViewMatrix, projectionMatrix, brightness, starEntry);
		}

		// The old entry is drawn over the new one until its fade completes or its alpha reaches
		// zero.
		if (fadingOut != null && !FadeController.fadingOutFinished(fadingOut)) {
			float fadeAlpha = FadeController.alphaForFadingOut(fadingOut);
			if (fadeAlpha > 0.0F) {
				var fe = fadingOut.entry();
				// Copy of the fading entry with the current fade alpha applied
				var fadeEntry = new SkyboxEntry(
					fe.texture(), fe.isGif(), fe.scale(), fadeAlpha, 0, 0,
					fe.appliedAtTick(), fe.color(), fe.starAmount(), false, fe.dayCycle());
				CustomStarRenderer.render(modelViewMatrix, projectionMatrix, brightness, fadeEntry);
			}
		}
	}
}
