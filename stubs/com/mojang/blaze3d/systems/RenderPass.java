// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here. No GPU work: draws are logged.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Records each draw in {@link #FRAME_LOG} instead of drawing it. */
public class RenderPass implements AutoCloseable {
    /** The draws since the host last cleared it. */
    public static final List<Draw> FRAME_LOG = new ArrayList<>();

    private RenderPipeline pipeline;
    private GpuTexture sampler;
    private GpuBuffer vertexBuffer;

    /**
     * One draw: its pipeline, its texture ("none" without one), the indices drawn, the highest
     * vertex alpha (1 for vertices without colour) and the shader colour at the time.
     */
    public record Draw(String pipeline, String texture, int indexCount, float vertexAlpha, float[] shaderColor) {
        @Override
        public String toString() {
            return String.format("draw %s texture %s, %d indices, vertex alpha %.2f, shader colour %.2f %.2f %.2f %.2f",
                    pipeline, texture, indexCount, vertexAlpha, shaderColor[0], shaderColor[1], shaderColor[2], shaderColor[3]);
        }
    }

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void bindSampler(String name, GpuTexture texture) {
        this.sampler = texture;
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
        this.vertexBuffer = buffer;
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
    }

    public void drawIndexed(int firstIndex, int indexCount) {
        FRAME_LOG.add(new Draw(pipeline.getLocation().toString(), sampler == null ? "none" : sampler.toString(),
                indexCount, vertexAlpha(), RenderSystem.getShaderColor().clone()));
    }

    private float vertexAlpha() {
        VertexFormat format = pipeline.getVertexFormat();
        if (format.getColorOffset() < 0) return 1f;
        ByteBuffer data = vertexBuffer.data();
        int max = 0;
        for (int i = format.getColorOffset() + 3; i < data.limit(); i += format.getVertexSize()) {
            max = Math.max(max, data.get(i) & 0xFF);
        }
        return max / 255f;
    }

    @Override
    public void close() {
    }
}
