package org.evsario.customskyboxes.client.sky;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.ResourceLocation;

import org.evsario.customskyboxes.client.texture.AnimatedTextureRegistry;
import org.joml.Matrix4f;

/**
 * Custom-sky rendering. Sky, day-sky and night-sky all use the same dome geometry
 * rendered through {@link #SKY_PIPELINE}; the custom cloud plane uses the same pipeline.
 * Concurrent layers are alpha-blended.
 */
public final class SkyDomeRenderer {
    private SkyDomeRenderer() {}

    /**
     * Base dome radius. SKY and fading-out layers multiply it by the entry's scale, while active
     * day and night layers always draw at exactly this radius.
     */
    private static final float RADIUS = 100f;

    /**
     * With no depth test and no depth write, the dome draws over whatever is already in the depth
     * buffer and leaves it unchanged. Culling is off, so the mesh is visible from inside.
     * Translucent blending lets stacked layers show through one another.
     */
    private static final RenderPipeline SKY_PIPELINE = RenderPipeline.builder(RenderPipelines.MATRICES_COLOR_SNIPPET)
            .withLocation(ResourceLocation.fromNamespaceAndPath("customskyboxes", "pipeline/sky_dome"))
            .withVertexShader("core/position_tex_color")
            .withFragmentShader("core/position_tex_color")
            .withSampler("Sampler0")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
            .withDepthWrite(false)
            .withCull(false)
            .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
            .build();


    /**
     * Draw order sets the stacking: SKY fade-out, then active SKY, then the day and night
     * fade-outs, then active day and night. Each later layer blends over the earlier ones. Nothing
     * draws while no level is loaded.
     */
    public static void renderIfOverride(Matrix4f domeMatrix, float tickDelta, MultiBufferSource ignoredVcp) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null) return;

        // Cross-fade any still-in-progress out-fades FIRST, so they paint underneath
        // the active layers below.
        renderFadingOut(domeMatrix, SkyboxType.SKY, 1f);

        // -- Regular sky (constant opacity, no day/night cross-fade) --
        SkyboxEntry sky = SkyboxTextures.activeEntry(SkyboxType.SKY);
        if (sky != null) {
            float skyAlpha = FadeController.alphaForActive(sky);
            ResourceLocation tex = AnimatedTextureRegistry.get().resolve(SkyboxType.SKY, sky.texture());
            if (tex != null) {
                drawSphere(domeMatrix, tex, RADIUS * sky.scale(), skyAlpha, sky.rotation());
            }
        }

        // -- Day and night skies --
        float daylight = daylightFactor(mc, tickDelta);
        // The two weights always sum to 1. For example, daylight 0.7 gives nightlight 0.3.
        float nightlight = 1f - daylight;

        // Fading-out day/night layers are weighted by the matching daylight/nightlight.
        renderFadingOut(domeMatrix, SkyboxType.DAY_SKY, daylight);
        renderFadingOut(domeMatrix, SkyboxType.NIGHT_SKY, nightlight);

        // Active layers.
        SkyboxEntry day = SkyboxTextures.activeEntry(SkyboxType.DAY_SKY);
        // Weights at or below 0.01 skip the layer entirely, so no near-invisible draw is issued.
        if (day != null && daylight > 0.01f) {
            float dayAlpha = daylight * FadeController.alphaForActive(day);
            ResourceLocation tex = AnimatedTextureRegistry.get().resolve(SkyboxType.DAY_SKY, day.texture());
            if (tex != null) drawSphere(domeMatrix, tex, RADIUS, dayAlpha, day.rotation());
        }

        SkyboxEntry night = SkyboxTextures.activeEntry(SkyboxType.NIGHT_SKY);
        if (night != null && nightlight > 0.01f) {
            float nightAlpha = nightlight * FadeController.alphaForActive(night);
            ResourceLocation tex = AnimatedTextureRegistry.get().resolve(SkyboxType.NIGHT_SKY, night.texture());
            if (tex != null) drawSphere(domeMatrix, tex, RADIUS, nightAlpha, night.rotation());
        }
    }

    private static float daylightFactor(Minecraft mc, float tickDelta) {
        // In dimensions without skylight the result is exactly 0 or 1, so only one of day or night
        // is ever shown.
        if (!mc.level.dimensionType().hasSkyLight()) {
            // No day/night cycle (e.g. Nether): reveal night sky if configured, day sky if not.
            return SkyboxTextures.activeEntry(SkyboxType.NIGHT_SKY) != null ? 0f : 1f;
        }
        float angle = mc.level.getTimeOfDay(tickDelta);
        // Daylight in [0, 1] from the sun angle: 1 around noon, 0 around midnight.
        return Math.min(1f, Math.max(0f, (float) Math.cos(angle * 2 * Math.PI) * 2 + 0.5f));
    }

    private static void renderFadingOut(Matrix4f matrix, SkyboxType type, float brightness) {
        SkyboxManager.FadingOut fading = SkyboxManager.get().getFadingOut(type);
        if (fading == null || brightness <= 0.01f) return;
        float alpha = brightness * FadeController.alphaForFadingOut(fading);
        // A finished fade-out is skipped even when its computed alpha is still positive.
        if (alpha <= 0f || FadeController.fadingOutFinished(fading)) return;
        ResourceLocation tex = AnimatedTextureRegistry.get().resolve(type, fading.entry().texture());
        if (tex != null) drawSphere(matrix, tex, RADIUS * fading.entry().scale(), alpha, fading.entry().rotation());
    }

    // ---- Sphere rendering ----

    /**
     * Draws the textured dome mesh with the given radius, alpha and yaw rotation.
     */
    private static void drawSphere(Matrix4f m, ResourceLocation texture,
                                   float r, float alpha, float rotation) {
        // Return before any buffer is allocated.
        if (alpha <= 0f) return;

        // Capacity is exactly four vertices per dome quad.
        ByteBufferBuilder allocator = new ByteBufferBuilder(
                SkyDomeMesh.quadCount() * 4 * DefaultVertexFormat.POSITION_TEX_COLOR.getVertexSize());
        BufferBuilder vc = new BufferBuilder(allocator, VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR);

        // Capping at 1 keeps the byte at or below 255 when the mesh alpha is at most 1. For
        // example, 0.5 × 1.0 × 255 gives 127.
        float domeAlpha = Math.min(1f, alpha);

        SkyDomeMesh.build(r, rotation, (x, y, z, u, v, vertexAlpha) -> {
            int alphaByte = ((int) (domeAlpha * vertexAlpha * 255)) & 0xFF;
            vc.addVertex(m, x, y, z)
              .setUv(u, v)
              .setColor((alphaByte << 24) | 0x00FFFFFF);
        });

        drawQuads(vc, allocator, texture);
    }

    /**
     * Build the vertex/index buffers from an already-filled {@link BufferBuilder}
     * and render with {@link #SKY_PIPELINE}. Used by both the sphere and cloud-layer passes.
     */
    private static void drawQuads(BufferBuilder buffer, ByteBufferBuilder allocator,
                                  ResourceLocation texture) {
        Minecraft mc = Minecraft.getInstance();
        // The MeshData closes when this block ends, and the finally closes the allocator on every
        // path, including the early return below.
        try (MeshData built = buffer.buildOrThrow()) {
            GpuTexture gpuTexture = mc.getTextureManager().getTexture(texture).getTexture();
            if (gpuTexture == null) return;

            MeshData.DrawState params = built.drawState();
            GpuBuffer vertexBuffer = DefaultVertexFormat.POSITION_TEX_COLOR
                    .uploadImmediateVertexBuffer(built.vertexBuffer());
            // Quads use a shared sequential index buffer sized to this mesh's index count.
            RenderSystem.AutoStorageIndexBuffer shapeIndex = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
            GpuBuffer indexBuffer = shapeIndex.getBuffer(params.indexCount());
            // Draw with a white shader color and restore the previous one afterwards.
            float[] savedColor = RenderSystem.getShaderColor().clone();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

            RenderTarget framebuffer = mc.getMainRenderTarget();
            // The empty optionals mean neither the colour target nor the depth target is cleared,
            // so the dome blends over the existing frame.
            try (RenderPass pass = RenderSystem.getDevice()
                    .createCommandEncoder()
                    .createRenderPass(framebuffer.getColorTexture(), OptionalInt.empty(),
                                      framebuffer.getDepthTexture(), OptionalDouble.empty())) {
                pass.setPipeline(SKY_PIPELINE);
                pass.bindSampler("Sampler0", gpuTexture);
                pass.setVertexBuffer(0, vertexBuffer);
                pass.setIndexBuffer(indexBuffer, shapeIndex.type());
                pass.drawIndexed(0, params.indexCount());
            }
            RenderSystem.setShaderColor(savedColor[0], savedColor[1], savedColor[2], savedColor[3]);
        } finally {
            allocator.close();
        }
    }

    // ---- Cloud layer ----

    /** Number of grid cells in each axis of the cloud plane. */
    private static final int CLOUD_GRID = 20;

    /**
     * Renders a textured cloud plane at high altitude. Scrolls continuously with wall-clock time;
     * alpha falls off radially so the plane fades to transparent toward its edge.
     */
    public static void renderCloudPlaneIfOverride(Matrix4f domeMatrix, MultiBufferSource ignoredVcp) {
        // Clouds are resolved through the manager: the current biome's override first, then the
        // global entry.
        SkyboxEntry clouds = SkyboxManager.get().resolve(SkyboxType.CLOUDS);
        if (clouds == null) return;
        ResourceLocation tex = AnimatedTextureRegistry.get().resolve(SkyboxType.CLOUDS, clouds.texture());
        if (tex == null) return;

        float alpha = FadeController.alphaForActive(clouds);
        if (alpha <= 0f) return;

        // Compute tint from the time of day when "sky color" is enabled
        float tintR = 1f, tintG = 1f, tintB = 1f;
        if (clouds.skyColor()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.level != null) {
                float td = mc.getDeltaTracker().getGameTimeDeltaPartialTick(true);
                float skyAngle = mc.level.getTimeOfDay(td);
                float dayFactor = Math.max(0f, Math.min(1f, (float) Math.cos(skyAngle * 2 * Math.PI) * 2f + 0.5f));
                // dayFactor 1 gives R=0.95, G=0.95, B=1. dayFactor 0 gives R=G=0.15, B=0.25. At
                // dayFactor 0.3 the sunset term peaks at 1, giving R≈0.69, G≈0.49, B≈0.475. The
                // sunset term is zero outside 0.1–0.5.
                float sunsetFactor = Math.max(0f, 1f - Math.abs(dayFactor - 0.3f) * 5f);
                tintR = dayFactor * 0.95f + sunsetFactor * 0.3f + (1f - dayFactor) * 0.15f;
                tintG = dayFactor * 0.95f + sunsetFactor * 0.1f + (1f - dayFactor) * 0.15f;
                tintB = dayFactor * 1.0f + (1f - dayFactor) * 0.25f;
                tintR = Math.min(1f, tintR);
                tintG = Math.min(1f, tintG);
                tintB = Math.min(1f, tintB);
            }
        }

        // Capacity is CLOUD_GRID² quads with four vertices each.
        ByteBufferBuilder allocator = new ByteBufferBuilder(
                CLOUD_GRID * CLOUD_GRID * 4 * DefaultVertexFormat.POSITION_TEX_COLOR.getVertexSize());
        BufferBuilder vc = new BufferBuilder(allocator, VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR);

        // Placement and scroll. The scroll offset wraps every 200 seconds of wall-clock time.
        float y = 80f;
        // The plane spans -300 to 300 on x and z at height 80, in the dome matrix's space.
        float size = 300f;
        // time is in [0, 1). For example, 50 000 ms into the cycle gives 0.25. It is added only to
        // u, so the texture scrolls along x.
        float time = (System.currentTimeMillis() % 200_000L) / 200_000f;

        // Each tint is at most 1, so every channel fits in 8 bits.
        int ir = (int) (tintR * 255);
        int ig = (int) (tintG * 255);
        int ib = (int) (tintB * 255);

        for (int i = 0; i < CLOUD_GRID; i++) {
            for (int j = 0; j < CLOUD_GRID; j++) {
                // Each cell is 2×300/20 = 30 units wide. For example, i=0 covers -300 to -270.
                float x0 = -size + 2 * size * i / CLOUD_GRID;
                float x1 = -size + 2 * size * (i + 1) / CLOUD_GRID;
                float z0 = -size + 2 * size * j / CLOUD_GRID;
                float z1 = -size + 2 * size * (j + 1) / CLOUD_GRID;
                float u0 = (i / (float) CLOUD_GRID) + time;
                float u1 = ((i + 1) / (float) CLOUD_GRID) + time;
                float v0 = (j / (float) CLOUD_GRID);
                float v1 = ((j + 1) / (float) CLOUD_GRID);

                // Per-vertex alpha: smoothstep fade to transparent by full radius, clamped to `alpha`.
                int a00 = edgeAlpha(i, j, alpha);
                int a10 = edgeAlpha(i + 1, j, alpha);
                int a01 = edgeAlpha(i, j + 1, alpha);
                int a11 = edgeAlpha(i + 1, j + 1, alpha);

                // << binds tighter than |, so each channel lands in its own byte.
                int c00 = (a00 & 0xFF) << 24 | (ir << 16) | (ig << 8) | ib;
                int c10 = (a10 & 0xFF) << 24 | (ir << 16) | (ig << 8) | ib;
                int c01 = (a01 & 0xFF) << 24 | (ir << 16) | (ig << 8) | ib;
                int c11 = (a11 & 0xFF) << 24 | (ir << 16) | (ig << 8) | ib;

                vc.addVertex(domeMatrix, x0, y, z0).setUv(u0, v0).setColor(c00);
                vc.addVertex(domeMatrix, x1, y, z0).setUv(u1, v0).setColor(c10);
                vc.addVertex(domeMatrix, x1, y, z1).setUv(u1, v1).setColor(c11);
                vc.addVertex(domeMatrix, x0, y, z1).setUv(u0, v1).setColor(c01);
            }
        }

        drawQuads(vc, allocator, tex);
    }

    /**
     * Computes the alpha for the vertex at grid coordinate ({@code gi}, {@code gj}).
     * Uses a smoothstep falloff based on distance from the plane center, reaching
     * zero at the grid edge — so the plane fades to transparent
     * rather than terminating at a rectangular boundary.
     */
    private static int edgeAlpha(int gi, int gj, float baseAlpha) {
        // Map grid coordinate to [-1, 1]
        float nx = 2f * gi / CLOUD_GRID - 1f;
        float ny = 2f * gj / CLOUD_GRID - 1f;
        // Edge midpoints sit at distance 1 and corners at √2, so both fade to zero. The visible
        // area is a disk.
        float dist = (float) Math.sqrt(nx * nx + ny * ny);
        // Full alpha up to 50% radius, smooth fade to 0 by 100%
        float fade = 1f - smoothstep(0.5f, 1f, dist);
        // Capping at 1 keeps the value at or below 255 before masking.
        return (int) (Math.min(1f, baseAlpha * fade) * 255) & 0xFF;
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        // edge0 must differ from edge1, or this divides by zero.
        float t = Math.max(0f, Math.min(1f, (x - edge0) / (edge1 - edge0)));
        return t * t * (3f - 2f * t);
    }
}
