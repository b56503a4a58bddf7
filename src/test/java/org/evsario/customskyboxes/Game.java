package org.evsario.customskyboxes;

import com.mojang.blaze3d.systems.RenderPass;

import host.ExampleGame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

import org.evsario.customskyboxes.client.sky.SkyboxManager;

/**
 * The one game of a test run, started as the example starts it, on a fresh game directory whose
 * resource pack "test" holds the images of {@code src/test/resources/pack}.
 */
final class Game {
    /**
     * Deleted and rebuilt on the first get() of each run, so no earlier run's state remains.
     */
    static final Path DIR = Path.of("target", "test-game");
    static final Path PACK = DIR.resolve("resourcepacks/test");
    /**
     * One game for every test in the JVM; reset() puts it back between tests.
     */
    private static ExampleGame game;

    private Game() {
    }

    static ExampleGame get() throws Exception {
        if (game == null) {
            delete(DIR);
            // Path.of on the resource URI needs the pack to be a directory on disk, not inside a
            // jar.
            copy(Path.of(Game.class.getResource("/pack").toURI()), PACK);
            game = new ExampleGame(DIR.toFile());
        }
        return game;
    }

    /** No overrides and no textures loaded; noon in the plains, with sky light, in creative mode. */
    static ExampleGame reset() throws Exception {
        ExampleGame g = get();
        SkyboxManager.get().clearAllGlobal();
        SkyboxManager.get().snapshotBiomes().keySet().forEach(SkyboxManager.get()::clearAllForBiome);
        // The final tick applies the cleared state and the reload before the test acts.
        run("reload", "time 6000", "biome minecraft:plains", "skylight on", "creative on", "tick");
        return g;
    }

    /** Runs actions of the example; returns all they showed. */
    static List<String> run(String... actions) throws Exception {
        List<String> shown = new ArrayList<>();
        for (String action : actions) {
            shown.addAll(get().run(action));
        }
        return shown;
    }

    /** A frame, after one that asked for the textures and a tick that loaded them. */
    static List<String> loadedFrame() throws Exception {
        // The first frame asks for textures, the tick waits for them to load, the second frame
        // draws them.
        run("render", "tick");
        return run("render");
    }

    /** The frame's draw with that texture, or null. */
    static RenderPass.Draw draw(String texture) {
        // Prefix match, as a texture name can carry a suffix such as "(2x2 #ff00ff00)".
        return RenderPass.FRAME_LOG.stream().filter(d -> d.texture().startsWith(texture)).findFirst().orElse(null);
    }

    static ResourceLocation id(String id) {
        return ResourceLocation.parse(id);
    }

    static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : files.toList()) {
                // Resolved from a string so paths of different file systems are not mixed.
                Path target = to.resolve(from.relativize(file).toString());
                // Files.walk lists a directory before its contents, so directories exist before
                // files are copied in.
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is empty when
            // deleted.
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
        }
    }
}
