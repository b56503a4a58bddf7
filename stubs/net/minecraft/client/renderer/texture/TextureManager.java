// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** The textures registered by id; asking for an unknown id loads it from the resource packs. */
public class TextureManager {
    private final ResourceManager resourceManager;
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public TextureManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public void register(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void registerAndLoad(ResourceLocation id, SimpleTexture texture) {
        texture.load(resourceManager);
        register(id, texture);
    }

    public AbstractTexture getTexture(ResourceLocation id) {
        AbstractTexture texture = textures.get(id);
        if (texture == null) {
            texture = new SimpleTexture(id);
            registerAndLoad(id, (SimpleTexture) texture);
        }
        return texture;
    }

    public void release(ResourceLocation id) {
        AbstractTexture texture = textures.remove(id);
        if (texture != null) texture.close();
    }

    public boolean hasTexture(ResourceLocation id) {
        return textures.containsKey(id);
    }
}
