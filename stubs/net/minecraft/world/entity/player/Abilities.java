// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative mode: blocks are placed and broken instantly. */
    public boolean instabuild;
}
