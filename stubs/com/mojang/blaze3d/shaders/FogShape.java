// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE, CYLINDER
}
