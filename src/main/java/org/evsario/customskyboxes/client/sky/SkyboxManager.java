package org.evsario.customskyboxes.client.sky;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/**
 * Single source of truth for what skybox (if any) is currently configured for each slot.
 * Per-biome overrides take precedence over globals.
 */
public final class SkyboxManager {
    private static final SkyboxManager INSTANCE = new SkyboxManager();

    public static SkyboxManager get() {
        return INSTANCE;
    }

    /**
     * The synchronized EnumMap wrapper needs its own lock held while iterating, as snapshotGlobal
     * does.
     */
    private final Map<SkyboxType, SkyboxEntry> global = Collections.synchronizedMap(new EnumMap<>(SkyboxType.class));

    /** biome id → (skybox type → entry). Inner maps are synchronized. */
    private final Map<ResourceLocation, Map<SkyboxType, SkyboxEntry>> perBiome = new ConcurrentHashMap<>();

    /** Active fade-out states for cleared global entries and entries of the biome just left. */
    private final Map<SkyboxType, FadingOut> globalFadingOut = Collections.synchronizedMap(new EnumMap<>(SkyboxType.class));
    private final Map<SkyboxType, FadingOut> biomeFadingOut = Collections.synchronizedMap(new EnumMap<>(SkyboxType.class));

    /** Last biome we resolved from; used to detect transitions for cross-fading. */
    private ResourceLocation lastBiome = null;

    private SkyboxManager() {}

    // ---- Global state ----

    public void setGlobal(SkyboxType type, SkyboxEntry entry) {
        // The stamp makes the fade-in start now. Dropping a pending fade-out keeps a cleared entry
        // from drawing under its replacement.
        long tick = currentTick();
        global.put(type, entry.withAppliedTick(tick));
        globalFadingOut.remove(type);
    }

    public void clearGlobal(SkyboxType type) {
        SkyboxEntry removed = global.remove(type);
        // Entries with no fade-out time vanish immediately. Otherwise any earlier fade-out in this
        // slot is replaced.
        if (removed != null && removed.fadeOutTicks() > 0) {
            globalFadingOut.put(type, new FadingOut(removed, currentTick()));
        }
    }

    public void clearAllGlobal() {
        for (SkyboxType t : SkyboxType.values()) {
            clearGlobal(t);
        }
    }

    public SkyboxEntry getGlobal(SkyboxType type) {
        return global.get(type);
    }

    /**
     * Returns a copy of all current global entries.
     */
    public Map<SkyboxType, SkyboxEntry> snapshotGlobal() {
        synchronized (global) {
            // The EnumMap copy constructor rejects an empty map that is not itself an EnumMap, and
            // this wrapper is not one. Hence the empty branch.
            return global.isEmpty() ? new EnumMap<>(SkyboxType.class) : new EnumMap<>(global);
        }
    }

    // ---- Per-biome state ----

    public void setBiome(ResourceLocation biome, SkyboxType type, SkyboxEntry entry) {
        perBiome.computeIfAbsent(biome, k -> Collections.synchronizedMap(new EnumMap<>(SkyboxType.class)))
                .put(type, entry.withAppliedTick(currentTick()));
    }

    /**
     * Empty inner maps are removed so biomesWithOverride only lists biomes that have entries.
     * Unlike clearGlobal, this starts no fade-out.
     */
    public void clearBiome(ResourceLocation biome, SkyboxType type) {
        Map<SkyboxType, SkyboxEntry> m = perBiome.get(biome);
        if (m == null) return;
        m.remove(type);
        if (m.isEmpty()) perBiome.remove(biome);
    }

    public void clearAllForBiome(ResourceLocation biome) {
        perBiome.remove(biome);
    }

    /**
     * Snapshot of the per-biome table. Returns a new map with copied inner maps.
     */
    public Map<ResourceLocation, Map<SkyboxType, SkyboxEntry>> snapshotBiomes() {
        Map<ResourceLocation, Map<SkyboxType, SkyboxEntry>> out = new HashMap<>();
        perBiome.forEach((k, v) -> {
            synchronized (v) {
                // Locks the inner map while copying it. The empty branch exists for the same
                // EnumMap reason as snapshotGlobal.
                out.put(k, v.isEmpty() ? new EnumMap<>(SkyboxType.class) : new EnumMap<>(v));
            }
        });
        return out;
    }

    public Set<ResourceLocation> biomesWithOverride() {
        // Returns the live key view, not a copy.
        return perBiome.keySet();
    }

    // ---- Tick: detect biome transitions and update fade state ----

    /**
     * Detects biome changes and stamps appliedAtTick=now on the new biome's entries so their
     * fade-in re-plays, and moves the old biome's entries into the fade-out map.
     */
    public void tickBiomeTransition() {
        ResourceLocation current = currentBiomeId();
        // With no level, no player, or an unregistered biome, nothing changes and lastBiome keeps
        // its old value.
        if (current == null) return;

        if (current.equals(lastBiome)) {
            // Cleanup expired fade-outs so the map stays bounded.
            biomeFadingOut.entrySet().removeIf(e -> FadeController.fadingOutFinished(e.getValue()));
            return;
        }

        long now = currentTick();

        // Transition detected.
        if (lastBiome != null) {
            Map<SkyboxType, SkyboxEntry> oldEntries = perBiome.get(lastBiome);
            if (oldEntries != null) {
                synchronized (oldEntries) {
                    for (Map.Entry<SkyboxType, SkyboxEntry> e : oldEntries.entrySet()) {
                        // Move each of the old biome's entries into the fade-out map.
                        SkyboxEntry entry = e.getValue();
                        // A fade-out of 0 becomes 20 ticks, so leaving a biome always fades. The
                        // old biome's stored entries stay in perBiome.
                        int fadeOut = entry.fadeOutTicks() > 0 ? entry.fadeOutTicks() : 20;
                        biomeFadingOut.put(e.getKey(), new FadingOut(new SkyboxEntry(
                                entry.texture(), entry.isGif(), entry.scale(), entry.opacity(),
                                entry.fadeInTicks(), fadeOut, entry.appliedAtTick(),
                                entry.color(), entry.starAmount(), entry.skyColor(), entry.dayCycle(), entry.speed(), entry.rotation()), now));
                    }
                }
            }
        }

        // New-biome entries are written back with now and a fade-in of at least 20 ticks. The
        // fade-in therefore replays on every entry, and a stored fadeInTicks of 0 stays at 20
        // afterwards.
        Map<SkyboxType, SkyboxEntry> newEntries = perBiome.get(current);
        if (newEntries != null) {
            synchronized (newEntries) {
                for (Map.Entry<SkyboxType, SkyboxEntry> e : newEntries.entrySet()) {
                    SkyboxEntry entry = e.getValue();
                    int fadeIn = entry.fadeInTicks() > 0 ? entry.fadeInTicks() : 20;
                    // Replacing the value of an existing key is not a structural change, so this
                    // loop keeps iterating safely.
                    newEntries.put(e.getKey(), new SkyboxEntry(
                            entry.texture(), entry.isGif(), entry.scale(), entry.opacity(),
                            fadeIn, entry.fadeOutTicks(), now,
                            entry.color(), entry.starAmount(), entry.skyColor(), entry.dayCycle(), entry.speed(), entry.rotation()));
                }
            }
        }

        // On the first call lastBiome is null: nothing fades out, but the current biome's entries
        // are still restamped.
        lastBiome = current;
    }

    // ---- Resolution ----

    /**
     * Resolves the effective entry for a slot, preferring the per-biome override for the
     * player's current biome and falling back to the global entry. Returns null if neither
     * is configured.
     */
    public SkyboxEntry resolve(SkyboxType type) {
        // The override applies per slot. Slots the biome does not set fall back to global.
        ResourceLocation biome = currentBiomeId();
        if (biome != null) {
            Map<SkyboxType, SkyboxEntry> m = perBiome.get(biome);
            if (m != null) {
                SkyboxEntry e = m.get(type);
                if (e != null) return e;
            }
        }
        return global.get(type);
    }

    public FadingOut getFadingOut(SkyboxType type) {
        // An unfinished biome fade-out wins. The global fade-out returned here may already be
        // finished, so callers check fadingOutFinished.
        FadingOut bf = biomeFadingOut.get(type);
        if (bf != null && !FadeController.fadingOutFinished(bf)) return bf;
        return globalFadingOut.get(type);
    }

    // ---- Helpers ----

    private static long currentTick() {
        Minecraft mc = Minecraft.getInstance();
        // Returns 0 without a level, so entries set then carry appliedAtTick 0.
        return (mc == null || mc.level == null) ? 0L : mc.level.getGameTime();
    }

    private static ResourceLocation currentBiomeId() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null || mc.player == null) return null;
        Holder<Biome> biomeEntry = mc.level.getBiome(mc.player.blockPosition());
        return biomeEntry.unwrapKey()
                .map(ResourceKey::location)
                .orElse(null);
    }

    /** Registry key of the biome registry. */
    public static ResourceKey<Registry<Biome>> biomeRegistryKey() {
        return Registries.BIOME;
    }

    /**
     * startTick is the game time when the fade-out began.
     */
    public record FadingOut(SkyboxEntry entry, long startTick) {
    }
}
