// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here. No GPU work: draws are logged.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

/** A buffer's bytes, copied as they were uploaded. */
public class GpuBuffer implements AutoCloseable {
    private final ByteBuffer data;

    public GpuBuffer(ByteBuffer data) {
        this.data = ByteBuffer.allocate(data.remaining()).put(data.duplicate()).flip();
    }

    public ByteBuffer data() {
        return data.asReadOnlyBuffer();
    }

    /**
     * This frees nothing, unlike Minecraft, where closing releases the GPU buffer.
     */
    @Override
    public void close() {
    }
}
