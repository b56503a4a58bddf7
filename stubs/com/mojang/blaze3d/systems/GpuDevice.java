// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here. No GPU work: draws are logged.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.BufferType;
import com.mojang.blaze3d.buffers.BufferUsage;
import com.mojang.blaze3d.buffers.GpuBuffer;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

public class GpuDevice {
    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }

    public GpuBuffer createBuffer(Supplier<String> label, BufferType type, BufferUsage usage, ByteBuffer data) {
        // The label, type and usage are ignored here; Minecraft uses them.
        return new GpuBuffer(data);
    }
}
