/*
 * fromResource reads an image resource, tiles it and frees the source image. tile4x2 leaves its
 * input open for the caller to close, as GifTexture.loadData does for each frame. Either way, the
 * returned atlas is a new image owned by the caller.
 */
package org.evsario.customskyboxes.client.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.evsario.customskyboxes.Customskyboxes;

/**
 * Static builders that tile a single moon image into a 4×2 atlas
 * (4 columns × 2 rows, one copy per phase cell) of size {@code (W×4, H×2)}.
 */
public final class MoonAtlasBuilder {

    private MoonAtlasBuilder() {
    }

    public static NativeImage fromResource(ResourceManager rm, ResourceLocation source) throws IOException {
        Resource res = rm.getResourceOrThrow(source);
        try (InputStream in = res.open()) {
            NativeImage src = NativeImage.read(in);
            try {
                return tile4x2(src);
            } finally {
                // The source image is closed even if tiling throws, so only the atlas leaves this
                // method.
                src.close();
            }
        }
    }

    public static NativeImage tile4x2(NativeImage src) {
        int w = src.getWidth();
        int h = src.getHeight();
        NativeImage atlas = new NativeImage(w * 4, h * 2, false);
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 4; col++) {
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        // Cell (col, row) starts at (col * w, row * h); with a 32x32 moon, source
                        // pixel (5, 7) lands at (5, 7), (37, 7) and so on up to (101, 39) across
                        // all eight cells.
                        atlas.setPixel(col * w + x, row * h + y, src.getPixel(x, y));
                    }
                }
            }
        }
        Customskyboxes.LOGGER.debug("Built moon atlas {}x{} -> {}x{}", w, h, w * 4, h * 2);
        return atlas;
    }
}
