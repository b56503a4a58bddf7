/*
 * Saves the skybox layout held by SkyboxManager to a JSON file under the game directory and reads
 * it back. save takes the manager's global and per-biome snapshots, turns each entry into a JSON
 * object through serialize, and writes the whole tree. load walks the same tree and hands each
 * decoded entry to setGlobal or setBiome. Type keys are type ids and biome keys are the biome
 * location's string form, so save and load must agree on both.
 */
package org.evsario.customskyboxes.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.evsario.customskyboxes.Customskyboxes;
import org.evsario.customskyboxes.client.sky.SkyboxEntry;
import org.evsario.customskyboxes.client.sky.SkyboxManager;
import org.evsario.customskyboxes.client.sky.SkyboxType;

/**
 * JSON persistence for the skybox layout. Lives at
 * {@code <game dir>/config/customskyboxes.json}.
 *
 * Format:
 * <pre>
 * {
 *   "global": {
 *     "sky": { "texture": "...", "gif": false, "scale": 1.0, "opacity": 1.0,
 *              "fadeIn": 20, "fadeOut": 20 }
 *   },
 *   "biomes": {
 *     "minecraft:plains":   { "sky": {...} }
 *   }
 * }
 * </pre>
 */
public final class SkyboxConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private SkyboxConfig() { }

    public static Path configPath() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("customskyboxes.json");
    }

    public static void save() {
        Path p = configPath();
        JsonObject root = new JsonObject();

        JsonObject global = new JsonObject();
        // Each type maps to one object keyed by its id; the biomes section below nests the same
        // shape one level deeper, under the biome id.
        SkyboxManager.get().snapshotGlobal().forEach((type, entry) -> global.add(type.id(), serialize(entry)));
        root.add("global", global);

        JsonObject biomes = new JsonObject();
        SkyboxManager.get().snapshotBiomes().forEach((biome, byType) -> {
            JsonObject bo = new JsonObject();
            byType.forEach((type, entry) -> bo.add(type.id(), serialize(entry)));
            biomes.add(biome.toString(), bo);
        });
        root.add("biomes", biomes);

        try {
            // Creates the config folder on first save; an I/O failure is logged and swallowed, so
            // callers never see an exception.
            Files.createDirectories(p.getParent());
            try (Writer w = Files.newBufferedWriter(p)) {
                GSON.toJson(root, w);
            }
        } catch (IOException e) {
            Customskyboxes.LOGGER.error("Failed to save config", e);
        }
    }

    public static void load() {
        Path p = configPath();
        // A missing file leaves the manager as it is; load only sets entries and never clears ones
        // absent from the file.
        if (!Files.exists(p)) return;
        try (Reader r = Files.newBufferedReader(p)) {
            JsonObject root = GSON.fromJson(r, JsonObject.class);
            // Gson returns null for an empty file, which is treated like having no config.
            if (root == null) return;
            SkyboxManager mgr = SkyboxManager.get();

            if (root.has("global")) {
                JsonObject global = root.getAsJsonObject("global");
                for (String key : global.keySet()) {
                    // Unknown type ids and entries that deserialize rejects are skipped rather
                    // than aborting the load.
                    SkyboxType.fromId(key).ifPresent(type -> {
                        SkyboxEntry e = deserialize(global.getAsJsonObject(key));
                        if (e != null) mgr.setGlobal(type, e);
                    });
                }
            }

            if (root.has("biomes")) {
                JsonObject biomes = root.getAsJsonObject("biomes");
                for (String bkey : biomes.keySet()) {
                    ResourceLocation biomeId;
                    try {
                        biomeId = ResourceLocation.parse(bkey);
                    } catch (Exception ex) {
                        // A malformed biome key drops only that biome's entries.
                        continue;
                    }
                    JsonObject types = biomes.getAsJsonObject(bkey);
                    for (String key : types.keySet()) {
                        // biomeId is assigned inside a try, so it is not effectively final; this
                        // copy is what lets the lambda capture it.
                        ResourceLocation biome = biomeId;
                        SkyboxType.fromId(key).ifPresent(type -> {
                            SkyboxEntry e = deserialize(types.getAsJsonObject(key));
                            if (e != null) mgr.setBiome(biome, type, e);
                        });
                    }
                }
            }
        } catch (Exception e) {
            // A structural error, such as a section that is not a JSON object, stops the load
            // here; entries applied before it stay set.
            Customskyboxes.LOGGER.error("Failed to load config", e);
        }
    }

    private static JsonObject serialize(SkyboxEntry e) {
        JsonObject o = new JsonObject();
        // texture is written only when present; color and vanilla entries are written through
        // their own fields instead.
        if (e.texture() != null) o.addProperty("texture", e.texture().toString());
        if (e.isVanilla()) o.addProperty("vanilla", true);
        o.addProperty("gif", e.isGif());
        o.addProperty("scale", e.scale());
        o.addProperty("opacity", e.opacity());
        o.addProperty("fadeIn", e.fadeInTicks());
        o.addProperty("fadeOut", e.fadeOutTicks());
        // Fields at their defaults are omitted, and deserialize restores the same defaults when
        // they are missing, so a save and load round-trip keeps them.
        if (e.color() != SkyboxEntry.NO_COLOR) o.addProperty("color", e.color());
        if (e.starAmount() != 1) o.addProperty("starAmount", e.starAmount());
        if (e.skyColor()) o.addProperty("skyColor", true);
        if (!e.dayCycle()) o.addProperty("dayCycle", false);
        if (e.speed() != 1f) o.addProperty("speed", e.speed());
        if (e.rotation() != 0f) o.addProperty("rotation", e.rotation());
        return o;
    }

    private static SkyboxEntry deserialize(JsonObject o) {
        try {
            float scale = o.has("scale") ? o.get("scale").getAsFloat() : 1f;
            float opacity = o.has("opacity") ? o.get("opacity").getAsFloat() : 1f;
            int fi = o.has("fadeIn") ? o.get("fadeIn").getAsInt() : 0;
            int fo = o.has("fadeOut") ? o.get("fadeOut").getAsInt() : 0;
            int color = o.has("color") ? o.get("color").getAsInt() : SkyboxEntry.NO_COLOR;
            int starAmount = o.has("starAmount") ? o.get("starAmount").getAsInt() : 1;
            boolean skyColor = o.has("skyColor") && o.get("skyColor").getAsBoolean();
            boolean dayCycle = !o.has("dayCycle") || o.get("dayCycle").getAsBoolean();
            boolean vanilla = o.has("vanilla") && o.get("vanilla").getAsBoolean();

            // The kind of entry follows a precedence: color wins over vanilla, which wins over
            // texture. For example {"color": 5, "vanilla": true, "texture": "a:b"} yields a color
            // entry, and its texture, gif, speed, rotation and skyColor are dropped.
            if (color != SkyboxEntry.NO_COLOR) {
                return SkyboxEntry.ofColor(color, scale, opacity, fi, fo, starAmount, dayCycle);
            }
            if (vanilla) {
                return SkyboxEntry.ofVanilla(scale, opacity, fi, fo);
            }
            // With no color, no vanilla flag and no texture there is nothing to build, so null
            // tells load to skip the entry.
            if (!o.has("texture")) return null;
            ResourceLocation id = ResourceLocation.parse(o.get("texture").getAsString());
            boolean gif = o.has("gif") && o.get("gif").getAsBoolean();
            float speed = o.has("speed") ? o.get("speed").getAsFloat() : 1f;
            float rotation = o.has("rotation") ? o.get("rotation").getAsFloat() : 0f;
            SkyboxEntry entry = new SkyboxEntry(id, gif, scale, opacity, fi, fo, 0L)
                    .withSpeed(speed).withRotation(rotation);
            // skyColor is not a constructor argument, so it is applied via withSkyColor.
            return skyColor ? entry.withSkyColor(true) : entry;
        } catch (Exception e) {
            // Wrong value types or an unparseable texture location end up here and also yield
            // null.
            return null;
        }
    }
}
