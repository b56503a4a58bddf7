// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here. No GPU work: draws are logged.
package com.mojang.blaze3d.textures;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture on the "GPU": its label and what was last uploaded to it. */
public class GpuTexture implements AutoCloseable {
    private final String label;
    private String uploaded = "nothing uploaded";

    public GpuTexture(String label) {
        this.label = label;
    }

    /** Records the image's size and the colour of its top-left pixel. */
    public void upload(NativeImage image) {
        uploaded = image.getWidth() + "x" + image.getHeight() + String.format(" #%08x", image.getPixel(0, 0));
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return label + " (" + uploaded + ")";
    }
}
