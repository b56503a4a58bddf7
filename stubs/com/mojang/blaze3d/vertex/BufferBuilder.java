// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here. No GPU work: draws are logged.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Writes vertices of one format into a {@link ByteBufferBuilder}. */
public class BufferBuilder {
    private final ByteBuffer buffer;
    private final VertexFormat format;
    private int vertices;

    public BufferBuilder(ByteBufferBuilder memory, VertexFormat.Mode mode, VertexFormat format) {
        this.buffer = memory.buffer;
        this.format = format;
    }

    public BufferBuilder addVertex(float x, float y, float z) {
        // Elements that are not set stay zero here. Minecraft throws when a vertex lacks an
        // element of its format.
        int at = vertices++ * format.getVertexSize();
        buffer.putFloat(at, x).putFloat(at + 4, y).putFloat(at + 8, z);
        return this;
    }

    public BufferBuilder addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x, p.y, p.z);
    }

    public BufferBuilder setUv(float u, float v) {
        int at = (vertices - 1) * format.getVertexSize() + format.getUvOffset();
        buffer.putFloat(at, u).putFloat(at + 4, v);
        return this;
    }

    /** Sets the colour, given as ARGB. */
    public BufferBuilder setColor(int argb) {
        int at = (vertices - 1) * format.getVertexSize() + format.getColorOffset();
        buffer.put(at, (byte) (argb >> 16)).put(at + 1, (byte) (argb >> 8)).put(at + 2, (byte) argb).put(at + 3, (byte) (argb >>> 24));
        return this;
    }

    /** The quads written, four vertices and six indices each; throws when there are none. */
    public MeshData buildOrThrow() {
        if (vertices == 0) throw new IllegalStateException("BufferBuilder was empty");
        ByteBuffer written = buffer.duplicate().position(0).limit(vertices * format.getVertexSize()).slice();
        return new MeshData(written, new MeshData.DrawState(vertices / 4 * 6));
    }
}
