// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here. No GPU work: draws are logged.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.nio.ByteBuffer;

/** A vertex: a float position, then (where the format has them) two float UVs and an RGBA colour. */
public class VertexFormat {
    private final int vertexSize;
    private final int uvOffset;
    private final int colorOffset;

    VertexFormat(int vertexSize, int uvOffset, int colorOffset) {
        this.vertexSize = vertexSize;
        this.uvOffset = uvOffset;
        this.colorOffset = colorOffset;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    public int getUvOffset() {
        return uvOffset;
    }

    /** Offset of the colour bytes in a vertex, or -1 for a format without colour. */
    public int getColorOffset() {
        return colorOffset;
    }

    /**
     * A new buffer is made for each call here. Minecraft reuses one per format.
     */
    public GpuBuffer uploadImmediateVertexBuffer(ByteBuffer vertices) {
        return new GpuBuffer(vertices);
    }

    public enum Mode {
        QUADS
    }

    public enum IndexType {
        INT
    }
}
