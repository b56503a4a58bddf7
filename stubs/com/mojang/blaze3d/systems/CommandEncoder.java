// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here. No GPU work: draws are logged.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;

import java.util.OptionalDouble;
import java.util.OptionalInt;

public class CommandEncoder {
    public RenderPass createRenderPass(GpuTexture colorTexture, OptionalInt clearColor,
                                       GpuTexture depthTexture, OptionalDouble clearDepth) {
        return new RenderPass();
    }
}
