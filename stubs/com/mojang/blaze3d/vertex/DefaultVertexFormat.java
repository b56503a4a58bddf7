// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here. No GPU work: draws are logged.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat(12, -1, -1);
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(24, 12, 20);

    private DefaultVertexFormat() {
    }
}
