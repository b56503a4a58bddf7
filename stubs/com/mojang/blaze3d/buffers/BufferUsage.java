// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here. No GPU work: draws are logged.
package com.mojang.blaze3d.buffers;

public enum BufferUsage {
    STATIC_WRITE
}
