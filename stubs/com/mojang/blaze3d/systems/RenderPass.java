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
     * One draw: its pipeline, its texture ("none" without one), the indices drawn, the highest value
     * of each vertex colour channel, RGBA (white for vertices without colour), and the shader colour.
     */
    public record Draw(String pipeline, String texture, int indexCount, float[] vertexColor, float[] shaderColor) {
        @Override
        public String toString() {
            return String.format("draw %s texture %s, %d indices, vertex colour %.2f %.2f %.2f %.2f, shader colour %.2f %.2f %.2f %.2f",
                    pipeline, texture, indexCount, vertexColor[0], vertexColor[1], vertexColor[2], vertexColor[3],
                    shaderColor[0], shaderColor[1], shaderColor[2], shaderColor[3]);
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

    /**
     * This is ignored here, so a draw logs only its count. Minecraft draws with these indices.
     */
    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
    }

    public void drawIndexed(int firstIndex, int indexCount) {
        // firstIndex is neither logged nor checked here.
        FRAME_LOG.add(new Draw(pipeline.getLocation().toString(), sampler == null ? "none" : sampler.toString(),
                indexCount, vertexColor(), RenderSystem.getShaderColor().clone()));
    }

    private float[] vertexColor() {
        VertexFormat format = pipeline.getVertexFormat();
        float[] max = {1f, 1f, 1f, 1f};
        if (format.getColorOffset() < 0) return max;
        ByteBuffer data = vertexBuffer.data();
        for (int channel = 0; channel < 4; channel++) {
            int highest = 0;
            for (int i = format.getColorOffset() + channel; i < data.limit(); i += format.getVertexSize()) {
                highest = Math.max(highest, data.get(i) & 0xFF);
            }
            max[channel] = highest / 255f;
        }
        return max;
    }

    @Override
    public void close() {
    }
}
