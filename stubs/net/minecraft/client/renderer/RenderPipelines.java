// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here. No GPU work: draws are logged.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public final class RenderPipelines {
    public static final RenderPipeline.Snippet MATRICES_COLOR_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline STARS = RenderPipeline.builder(MATRICES_COLOR_SNIPPET)
            .withLocation(ResourceLocation.withDefaultNamespace("pipeline/stars"))
            .withVertexFormat(DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS)
            .build();

    private RenderPipelines() {
    }
}
