// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package com.mojang.math;

import org.joml.Quaternionf;

public enum Axis {
    XP(1f, 0f, 0f),
    /**
     * The game's Axis also has XN, YN, ZP and ZN.
     */
    YP(0f, 1f, 0f);

    private final float x;
    private final float y;
    private final float z;

    Axis(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Quaternionf rotationDegrees(float degrees) {
        return new Quaternionf().rotationAxis((float) Math.toRadians(degrees), x, y, z);
    }
}
