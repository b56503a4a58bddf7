// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.client.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Abilities;

public class LocalPlayer {
    private final Abilities abilities = new Abilities();
    /**
     * Fixed at 0, 64, 0; it never moves.
     */
    private final BlockPos position = new BlockPos(0, 64, 0);

    public Abilities getAbilities() {
        return abilities;
    }

    public BlockPos blockPosition() {
        return position;
    }
}
