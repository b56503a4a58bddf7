// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;

import java.util.function.Supplier;

/** A texture made from an image in memory, uploaded again on each {@link #upload}. */
public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
        this.texture = new GpuTexture(label.get());
        upload();
    }

    public void upload() {
        texture.upload(pixels);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    @Override
    public void close() {
        pixels.close();
        super.close();
    }
}
