// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here. No GPU work: draws are logged.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;

import net.minecraft.client.renderer.FogParameters;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1f, 1f, 1f, 1f};
    /**
     * A fixed projection here, where Minecraft returns whatever projection the renderer last set.
     */
    private static final Matrix4f PROJECTION = new Matrix4f().perspective((float) Math.toRadians(70), 854f / 480f, 0.05f, 1024f);
    private static final GpuDevice DEVICE = new GpuDevice();

    private RenderSystem() {
    }

    public static Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }

    /** Fog only shades what the GPU would draw. */
    public static void setShaderFog(FogParameters fog) {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    /**
     * A new object on every call in this stub, where Minecraft hands out one shared index buffer
     * per mode.
     */
    public static AutoStorageIndexBuffer getSequentialBuffer(VertexFormat.Mode mode) {
        return new AutoStorageIndexBuffer();
    }

    /** Indices drawing each four vertices as two triangles. */
    public static final class AutoStorageIndexBuffer {
        private static final int[] QUAD = {0, 1, 2, 2, 3, 0};

        /**
         * Builds a fresh buffer on each call, unlike Minecraft, which reuses and grows a cached
         * one.
         */
        public GpuBuffer getBuffer(int indexCount) {
            ByteBuffer indices = ByteBuffer.allocate(indexCount * 4);
            for (int i = 0; i < indexCount; i++) {
                indices.putInt(i / 6 * 4 + QUAD[i % 6]);
            }
            return new GpuBuffer(indices.flip());
        }

        public VertexFormat.IndexType type() {
            return VertexFormat.IndexType.INT;
        }
    }
}
