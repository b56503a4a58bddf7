// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here. No GPU work: draws are logged.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/** A pipeline is known here by its id and vertex format; shaders and GPU state are not used. */
public class RenderPipeline {
    private final ResourceLocation location;
    private final VertexFormat vertexFormat;

    private RenderPipeline(ResourceLocation location, VertexFormat vertexFormat) {
        this.location = location;
        this.vertexFormat = vertexFormat;
    }

    /**
     * The snippets are ignored in this stub, unlike Minecraft, where they seed the builder's
     * settings.
     */
    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    public record Snippet() {
    }

    public static class Builder {
        private ResourceLocation location;
        private VertexFormat vertexFormat;

        public Builder withLocation(ResourceLocation location) {
            this.location = location;
            return this;
        }

        /**
         * This setter and the shader, sampler, blend, depth and cull setters below keep nothing
         * here, while Minecraft's builder stores them in the pipeline.
         */
        public Builder withVertexShader(String shader) {
            return this;
        }

        public Builder withFragmentShader(String shader) {
            return this;
        }

        public Builder withSampler(String sampler) {
            return this;
        }

        public Builder withBlend(BlendFunction blend) {
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction depthTest) {
            return this;
        }

        public Builder withDepthWrite(boolean depthWrite) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withVertexFormat(VertexFormat vertexFormat, VertexFormat.Mode mode) {
            this.vertexFormat = vertexFormat;
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location, vertexFormat);
        }
    }
}
