// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here. No GPU work: draws are logged.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

/** Memory for vertices, of a fixed size. */
public class ByteBufferBuilder implements AutoCloseable {
    final ByteBuffer buffer;

    public ByteBufferBuilder(int capacity) {
        // The size is fixed here, unlike Minecraft, where the buffer grows, so overflowing throws
        // only here.
        this.buffer = ByteBuffer.allocate(capacity);
    }

    @Override
    public void close() {
    }
}
