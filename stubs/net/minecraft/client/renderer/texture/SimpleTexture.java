// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.LoggerFactory;

/** A texture read from a PNG in the resource packs; one that fails to load stays empty. */
public class SimpleTexture extends AbstractTexture {
    private final ResourceLocation location;

    public SimpleTexture(ResourceLocation location) {
        this.location = location;
    }

    void load(ResourceManager resourceManager) {
        texture = new GpuTexture(location.toString());
        try (InputStream in = resourceManager.getResourceOrThrow(location).open();
             NativeImage image = NativeImage.read(in)) {
            texture.upload(image);
        } catch (IOException e) {
            // The game substitutes its missing texture; here it stays empty.
            LoggerFactory.getLogger(SimpleTexture.class).warn("Failed to load texture {}: {}", location, e.toString());
        }
    }
}
