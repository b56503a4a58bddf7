// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;

/** A level of one biome: the biome stands wherever the player does. */
public class ClientLevel {
    private final RegistryAccess registryAccess;
    private ResourceLocation biome;
    private DimensionType dimensionType = new DimensionType(true);
    private long gameTime;
    private long dayTime;

    public ClientLevel(RegistryAccess registryAccess, ResourceLocation biome) {
        this.registryAccess = registryAccess;
        this.biome = biome;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return new Holder<>(ResourceKey.create(Registries.BIOME, biome));
    }

    public void setBiome(ResourceLocation biome) {
        this.biome = biome;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public void setDimensionType(DimensionType dimensionType) {
        this.dimensionType = dimensionType;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** Sun angle as a fraction of a turn: 0 at noon (day time 6000), 0.5 at midnight (18000). */
    public float getTimeOfDay(float partialTick) {
        // The game eases this value; here it is linear, so day time 12000 gives 0.25.
        double turns = (dayTime + partialTick) / 24000.0 - 0.25;
        return (float) (turns - Math.floor(turns));
    }
}
