package org.evsario.customskyboxes.client.sky;

import com.mojang.blaze3d.buffers.BufferType;
import com.mojang.blaze3d.buffers.BufferUsage;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.CommandEncoder;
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
import net.minecraft.client.renderer.FogParameters;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;

/**
 * Star-field renderer driven by the active stars entry: recolors the stars and scales
 * their density and size.
 *
 * <p>The vertex buffer is rebuilt only when {@code starAmount()} or {@code scale()} changes,
 * not on every render tick. Color (RGB), brightness and fade-in fold into
 * {@link RenderSystem#setShaderColor} before the {@code STARS} pipeline draws.
 */
public final class CustomStarRenderer {
    private CustomStarRenderer() { }

    private static GpuBuffer starBuffer;
    private static int starIndexCount;

    // Cached state so we only rebuild when the entry actually changes.
    private static int lastAmount = -1;
    private static float lastScale = -1f;

    public static void reset() {
        if (starBuffer != null) {
            starBuffer.close();
            starBuffer = null;
        }
        // The -1 values match no clamped amount or scale, so the next render rebuilds the buffer.
        lastAmount = -1;
        lastScale = -1f;
    }

    /**
     * Issue the star draw call.
     *
     * @param brightness star brightness; nothing is drawn when it is zero or less
     * @param entry      active stars-type entry; null = bail without drawing
     */
    public static void render(Matrix4f modelView, Matrix4f projection, float brightness, SkyboxEntry entry) {
        if (entry == null || brightness <= 0f) return;

        // starAmount is clamped to 1..10. Zero or a negative value draws 1500 stars, and anything
        // above 10 draws 15000.
        int amount = Math.max(1, Math.min(10, entry.starAmount()));
        float scale = Math.max(0.1f, entry.scale());

        // Exact comparison: any change in the clamped scale rebuilds the buffer.
        if (starBuffer == null || amount != lastAmount || Float.compare(scale, lastScale) != 0) {
            rebuildBuffer(amount, scale);
            lastAmount = amount;
            lastScale = scale;
        }

        float fadeAlpha = FadeController.alphaForActive(entry);
        float r = brightness;
        float g = brightness;
        float b = brightness;
        if (entry.color() != SkyboxEntry.NO_COLOR) {
            int c = entry.color();
            // Color is read as 0xRRGGBB and the top byte is ignored. With 0xFF8000 and brightness
            // 1, r=1, g≈0.502 and b=0.
            r = brightness * ((c >> 16) & 0xFF) / 255f;
            g = brightness * ((c >> 8) & 0xFF) / 255f;
            b = brightness * (c & 0xFF) / 255f;
        }
        // Alpha combines brightness with the fade and the entry's clamped opacity from
        // alphaForActive.
        RenderSystem.setShaderColor(r, g, b, brightness * fadeAlpha);
        RenderSystem.setShaderFog(FogParameters.NO_FOG);

        RenderPipeline pipeline = RenderPipelines.STARS;
        RenderTarget fb = Minecraft.getInstance().getMainRenderTarget();
        GpuTexture colorAttach = fb.getColorTexture();
        GpuTexture depthAttach = fb.getDepthTexture();

        RenderSystem.AutoStorageIndexBuffer idxHelper = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        // A shared sequential quad index buffer, sized to six indices per quad.
        GpuBuffer idxBuf = idxHelper.getBuffer(starIndexCount);

        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // Empty clear values mean nothing is cleared, so the stars draw over the existing color
        // and depth.
        try (RenderPass pass = encoder.createRenderPass(
                colorAttach, OptionalInt.empty(),
                depthAttach, OptionalDouble.empty())) {
            pass.setPipeline(pipeline);
            pass.setVertexBuffer(0, starBuffer);
            pass.setIndexBuffer(idxBuf, idxHelper.type());
            pass.drawIndexed(0, starIndexCount);
        }

        // Reset shader color so subsequent layers don't inherit our tint.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    private static void rebuildBuffer(int amount, float scale) {
        if (starBuffer != null) {
            starBuffer.close();
            starBuffer = null;
        }
        // A fixed seed keeps the layout stable across rebuilds. Raising the amount keeps the first
        // stars and adds more, because the random sequence starts the same.
        RandomSource random = RandomSource.create(10842L);
        // 1500 stars per amount step, so the user sees ~1.5k–15k stars.
        int count = 1500 * amount;
        float baseSize = 0.15f * scale;

        int vertexSize = DefaultVertexFormat.POSITION.getVertexSize();
        // Room for four vertices per star.
        ByteBufferBuilder allocator = new ByteBufferBuilder(vertexSize * count * 4);
        BufferBuilder bb = new BufferBuilder(allocator, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);

        int generated = 0;
        // Attempts are capped at ten times count so the loop always ends. About 52% of cube
        // samples fall in the ball, so the cap is rarely reached, but fewer stars are possible.
        for (int attempts = 0; generated < count && attempts < count * 10; attempts++) {
            float fx = random.nextFloat() * 2f - 1f;
            float fy = random.nextFloat() * 2f - 1f;
            float fz = random.nextFloat() * 2f - 1f;
            // Size ranges from baseSize to 1.66 × baseSize, which is 0.15 to about 0.249 at scale
            // 1.
            float size = baseSize + random.nextFloat() * baseSize * 0.66f;
            float lenSq = fx * fx + fy * fy + fz * fz;
            // Rejection-sample inside the unit ball (skipping near-origin points), then project onto the sphere.
            if (lenSq >= 1f || lenSq <= 0.01f) continue;
            generated++;
            float invLen = 1f / (float) Math.sqrt(lenSq);
            // Stars sit on a sphere of radius 100.
            float px = fx * invLen * 100f;
            float py = fy * invLen * 100f;
            float pz = fz * invLen * 100f;

            // Orient the quad tangent to the sphere, with a random in-plane rotation.
            double d = Math.atan2(fx, fz);
            double sinD = Math.sin(d), cosD = Math.cos(d);
            double p = Math.atan2(Math.sqrt(fx * fx + fz * fz), fy);
            double sinP = Math.sin(p), cosP = Math.cos(p);
            double rot = random.nextDouble() * Math.PI * 2.0;
            double sinR = Math.sin(rot), cosR = Math.cos(rot);

            for (int v = 0; v < 4; ++v) {
                // `v + 1 & 2` parses as `(v + 1) & 2`. Corners run (-1,-1), (-1,1), (1,1), (1,-1)
                // times size.
                double xOff = ((v & 2) - 1) * size;
                double yOff = ((v + 1 & 2) - 1) * size;
                double rotatedX = xOff * cosR - yOff * sinR;
                double rotatedY = yOff * cosR + xOff * sinR;
                double offsetY = rotatedX * sinP;
                double horizontal = -rotatedX * cosP;
                double offsetX = horizontal * sinD - rotatedY * cosD;
                double offsetZ = rotatedY * sinD + horizontal * cosD;
                bb.addVertex((float) (px + offsetX), (float) (py + offsetY), (float) (pz + offsetZ));
            }
        }
        // Six indices per quad, for two triangles. This uses generated, not count, in case the
        // attempt cap was hit.
        starIndexCount = generated * 6;
        MeshData built = bb.buildOrThrow();
        starBuffer = RenderSystem.getDevice()
                .createBuffer(() -> "custom_stars", BufferType.VERTICES, BufferUsage.STATIC_WRITE, built.vertexBuffer());
        // Both are released once the GPU buffer has been created from the mesh.
        built.close();
        allocator.close();
    }
}
