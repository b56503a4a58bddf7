// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuTexture;

public abstract class AbstractTexture implements AutoCloseable {
    protected GpuTexture texture;

    public GpuTexture getTexture() {
        return texture;
    }

    @Override
    public void close() {
        if (texture != null) texture.close();
    }
}
