/*
 * Tests each command and rendering job of the mod by driving one shared ExampleGame as a player
 * would: typed actions in, printed lines out. Before each test, Game.reset clears every override
 * and returns to noon in the plains, so tests do not depend on each other's order. A test checks
 * one of three things: chat lines, frame lines, or the draws in RenderPass.FRAME_LOG, which draw()
 * searches by texture prefix. loadedFrame is used where a texture must exist, because the first
 * render only asks for it and a tick loads it. One test starts the example twice in JVMs of its
 * own, to check what is written to the config file.
 */
package org.evsario.customskyboxes;

import static org.evsario.customskyboxes.Game.draw;
import static org.evsario.customskyboxes.Game.id;
import static org.evsario.customskyboxes.Game.loadedFrame;
import static org.evsario.customskyboxes.Game.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderPass;

import host.ExampleGame;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.evsario.customskyboxes.client.sky.SkyboxManager;
import org.evsario.customskyboxes.client.sky.SkyboxType;
import org.evsario.customskyboxes.client.texture.AnimatedTextureRegistry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test for each job the mod offers, driven as a player and the game would. */
class JobsTest {
    /**
     * Texture id of the sky dome made from aurora.png; draw(DOME) is null in any frame that has no
     * dome.
     */
    private static final String DOME = "customskyboxes:sky/aurora.png";
    private ExampleGame game;

    @BeforeEach
    void start() throws Exception {
        // The game is shared across the whole test run, so only this reset separates one test from
        // the next.
        game = Game.reset();
    }

    @Test
    void modStartRegistersCommandTickReloadListenerAndPayloadHandler() throws Exception {
        // The four subcommands are listed in the dispatcher's order; a trailing space asks for the
        // next word.
        assertEquals(List.of("set", "clear", "reload", "biome"), game.tab("/customskyboxes "));
        assertTrue(game.reloadListeners.getListeners().containsKey(Customskyboxes.id("skybox_scanner")));
        assertTrue(game.payloadHandlers.getRegistrations().containsKey(ExampleGame.COMMAND_CHANNEL));
        // The tick is what moves the level into desert, so the biome override becomes the resolved
        // sky.
        run("/customskyboxes biome set minecraft:desert sky aurora.png", "biome minecraft:desert", "tick");
        assertEquals(20, SkyboxManager.get().resolve(SkyboxType.SKY).fadeInTicks(), "the tick re-stamps the fade-in");
    }

    @Test
    void setOverridesOneSlotWithItsOptions() throws Exception {
        // The single "0.5" is the sky's opacity; it reappears as the dome's vertex alpha below.
        assertEquals(List.of("[chat GREEN] [CustomSkyboxes] sky set to aurora.png"),
                run("/customskyboxes set sky aurora.png 0.5"));
        assertTrue(loadedFrame().contains("sky disc: suppressed"));
        assertEquals(0.5f, draw(DOME).vertexColor()[3], 0.01f);
    }

    @Test
    void clearFadesOutAndClearAllEmptiesEverySlot() throws Exception {
        // The trailing "1 0 10" are opacity, fade-in and fade-out. Clearing then fades out over 10
        // ticks: alpha is 0.5 after 5 ticks, and the dome is gone after 10.
        run("/customskyboxes set sky aurora.png 1 0 10");
        loadedFrame();
        assertEquals(List.of("[chat YELLOW] [CustomSkyboxes] Cleared global sky"), run("/customskyboxes clear sky"));
        run("tick 5", "render");
        assertEquals(0.5f, draw(DOME).vertexColor()[3], 0.01f);
        assertTrue(run("tick 5", "render").contains("sky disc: drawn"));
        assertNull(draw(DOME));

        // "clear all" must empty every slot, so two other types are set first.
        run("/customskyboxes set sun red.png", "/customskyboxes set stars RED");
        assertEquals(List.of("[chat YELLOW] [CustomSkyboxes] All global overrides cleared"), run("/customskyboxes clear all"));
        assertTrue(SkyboxManager.get().snapshotGlobal().isEmpty());
        assertEquals(List.of("[chat RED] Unknown type: bogus"), run("/customskyboxes clear bogus"));
    }

    @Test
    void reloadCommandRescansResourcePacks() throws Exception {
        // The new file is only seen after a rescan; the finally block removes it so that the exact
        // completion list in the tab test still holds.
        Files.copy(Game.PACK.resolve("assets/customskyboxes/sky/aurora.png"), Game.PACK.resolve("assets/customskyboxes/sky/new.png"));
        try {
            assertFalse(game.tab("/customskyboxes set sky n").contains("new.png"));
            assertEquals(List.of("[chat GREEN] [CustomSkyboxes] Resource packs rescanned"), run("/customskyboxes reload"));
            assertEquals(List.of("new.png"), game.tab("/customskyboxes set sky n"));
        } finally {
            Files.delete(Game.PACK.resolve("assets/customskyboxes/sky/new.png"));
        }
    }

    @Test
    void biomeSetAppliesOnlyInThatBiome() throws Exception {
        assertEquals(List.of("[chat GREEN] [CustomSkyboxes] sky set to aurora.png for biome minecraft:desert"),
                run("/customskyboxes biome set minecraft:desert sky aurora.png"));
        // In the plains, the desert override draws nothing and the vanilla disc stays.
        assertTrue(loadedFrame().contains("sky disc: drawn"));
        assertNull(draw(DOME));
        // Twenty ticks give the desert override time to fade in before the frame is checked.
        run("biome minecraft:desert", "tick 20");
        assertTrue(loadedFrame().contains("sky disc: suppressed"));
        assertNotNull(draw(DOME));
    }

    @Test
    void biomeListShowsEachBiomeAndItsOverrides() throws Exception {
        assertEquals(List.of("[chat GRAY] No biome overrides"), run("/customskyboxes biome list"));
        run("/customskyboxes biome set minecraft:desert sky aurora.png", "/customskyboxes biome set minecraft:desert stars f0a");
        // The short colour "f0a" is stored and listed as #ff00aa, each digit doubled.
        assertEquals(List.of("[chat GOLD] == minecraft:desert ==", "[chat]   sky -> customskyboxes:sky/aurora.png",
                "[chat]   stars -> #ff00aa"), run("/customskyboxes biome list"));
    }

    @Test
    void biomeClearRemovesOneOverrideOrAll() throws Exception {
        run("/customskyboxes biome set minecraft:desert sky aurora.png", "/customskyboxes biome set minecraft:desert sun red.png");
        assertEquals(List.of("[chat YELLOW] [CustomSkyboxes] Cleared sky for biome minecraft:desert"),
                run("/customskyboxes biome clear minecraft:desert sky"));
        // Only the sun override is left after clearing the sky; id("desert") parses into the
        // minecraft namespace.
        assertEquals(List.of(SkyboxType.SUN), List.copyOf(SkyboxManager.get().snapshotBiomes().get(id("desert")).keySet()));
        assertEquals(List.of("[chat RED] Unknown type: bogus"), run("/customskyboxes biome clear minecraft:desert bogus"));
        assertEquals(List.of("[chat YELLOW] [CustomSkyboxes] Cleared all overrides for biome minecraft:desert"),
                run("/customskyboxes biome clear minecraft:desert all"));
        // Once a biome's last override is cleared, the biome leaves the snapshot altogether.
        assertTrue(SkyboxManager.get().snapshotBiomes().isEmpty());
    }

    @Test
    void tabCompletesTypesColoursTexturesAndBiomes() throws Exception {
        // Types come in their declared order, with "all" first; colours and biomes are filtered by
        // the prefix typed so far.
        assertEquals(List.of("all", "sky", "day_sky", "night_sky", "stars", "sun", "moon", "clouds", "rain", "snow"),
                game.tab("/customskyboxes clear "));
        assertEquals(List.of("BLACK", "BLUE"), game.tab("/customskyboxes set stars B"));
        assertEquals(List.of("aurora.png", "flash.gif", "sunset.png"), game.tab("/customskyboxes set sky "));
        // "vanilla" is offered before the pack's sun textures.
        assertEquals(List.of("vanilla", "red.png"), game.tab("/customskyboxes set sun "));
        assertEquals(List.of("minecraft:desert"), game.tab("/customskyboxes biome set minecraft:de"));
        assertEquals(List.of("minecraft:snowy_plains"), game.tab("/customskyboxes biome clear snowy"));
    }

    @Test
    void settingsSurviveARestart() throws Exception {
        Path dir = Path.of("target", "test-restart");
        Game.delete(dir);
        // Each play runs in a fresh JVM, so the second one can only know these settings from the
        // config file the first one wrote.
        play(dir, "/customskyboxes set stars RED 2 3 false", "/customskyboxes biome set minecraft:desert sun vanilla 2");
        assertTrue(Files.readString(dir.resolve("config/customskyboxes.json")).contains("\"starAmount\": 3"));
        List<String> shown = play(dir, "tick", "/customskyboxes biome list", "render");
        // A "vanilla" sun is stored as no texture and listed as null.
        assertTrue(shown.contains("[chat]   sun -> null"), shown::toString);
        // 27000 indices is 1500 × 3 × 6, for the three layers set above. The colour 1.00 0.19 0.19
        // is RED, 0xFF3030, since 0x30 is 48 and 48/255 ≈ 0.19. It is unscaled because of "false".
        assertTrue(shown.stream().anyMatch(l -> l.startsWith("draw minecraft:pipeline/stars texture none, 27000 indices")
                && l.endsWith("shader colour 1.00 0.19 0.19 1.00")), shown::toString);
    }

    /** Runs the example as a user starts it, in a JVM of its own; returns what it printed. */
    private static List<String> play(Path dir, String... actions) throws Exception {
        // The same Java binary and class path run host.ExampleGame on its own. Parallelism 2 gives
        // the common pool the threads the tick loop needs for background texture loads, and stderr
        // is discarded so that only printed lines are read.
        Process p = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(),
                "-Djava.util.concurrent.ForkJoinPool.common.parallelism=2", "-cp", System.getProperty("java.class.path"),
                "host.ExampleGame", dir.toString()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Closing stdin after the last action ends main's read loop, so the process exits once all
        // the actions have run.
        try (Writer in = p.outputWriter()) {
            in.write(String.join("\n", actions) + "\n");
        }
        List<String> shown = new BufferedReader(new InputStreamReader(p.getInputStream())).lines().toList();
        // A non-zero exit means an action threw out of main; the printed lines are shown in the
        // failure message.
        assertEquals(0, p.waitFor(), shown::toString);
        return shown;
    }

    @Test
    void serverPayloadRunsAsTheCommandOnTheMainThread() throws Exception {
        game.server("set stars RED");
        // The payload's work is queued on the game's executor, so nothing changes until a tick
        // runs it.
        assertNull(SkyboxManager.get().getGlobal(SkyboxType.STARS));
        // The chat message comes out with the tick's output, because it was sent while that tick
        // ran the queued task.
        assertEquals(List.of("[chat GREEN] [CustomSkyboxes] stars set to RED"), run("tick"));
        assertEquals(0xFF3030, SkyboxManager.get().getGlobal(SkyboxType.STARS).color());
    }

    @Test
    void resourceReloadDropsLoadedTexturesAndLoadsThemAgain() throws Exception {
        // Moon textures are loaded under a dynamic id built from the source path.
        var atlas = id("customskyboxes:dynamic/moon/customskyboxes_moon_full_png");
        run("/customskyboxes set moon full.png");
        assertTrue(loadedFrame().contains("moon: " + atlas + " size 20.0 alpha 1.00"));
        run("reload");
        // A reload drops the loaded texture; the next loadedFrame has to request and load it
        // again.
        assertFalse(game.minecraft.getTextureManager().hasTexture(atlas));
        assertTrue(loadedFrame().contains("moon: " + atlas + " size 20.0 alpha 1.00"));
    }

    @Test
    void biomeTransitionsFadeTheNewBiomeInAndTheOldOneOut() throws Exception {
        // The first tick enters the desert. The dome is half faded in after ten more ticks of its
        // 20-tick fade-in.
        run("/customskyboxes biome set minecraft:desert sky aurora.png", "biome minecraft:desert", "tick", "render", "tick 10", "render");
        assertEquals(0.5f, draw(DOME).vertexColor()[3], 0.01f);
        // Ten more ticks bring it to full alpha; five ticks after leaving the desert, it has faded
        // to 0.8.
        run("tick 10", "biome minecraft:plains", "tick 5", "render");
        assertEquals(0.8f, draw(DOME).vertexColor()[3], 0.01f);
        run("tick 16", "render");
        assertNull(draw(DOME));
    }

    @Test
    void skyDomeWeighsDayAndNightSkiesByTheTimeOfDay() throws Exception {
        run("/customskyboxes set day_sky day.png", "/customskyboxes set night_sky night.png");
        assertTrue(loadedFrame().contains("sky disc: suppressed"));
        // At day time 6000 only the day sky shows, fully opaque. At 12000 both skies are weighted
        // 0.5 each.
        assertEquals(1f, draw("customskyboxes:day_sky/day.png").vertexColor()[3], 0.01f);
        assertNull(draw("customskyboxes:night_sky/night.png"));
        run("time 12000");
        loadedFrame();
        assertEquals(0.5f, draw("customskyboxes:day_sky/day.png").vertexColor()[3], 0.01f);
        assertEquals(0.5f, draw("customskyboxes:night_sky/night.png").vertexColor()[3], 0.01f);
    }

    @Test
    void cloudPlaneIsTintedByTheTimeOfDay() throws Exception {
        run("/customskyboxes set clouds puffy.png true 0.5");
        loadedFrame();
        // The last argument, 0.5, is the cloud alpha. Only the RGB tint changes with the time of
        // day: 0.95 0.95 1 at noon and 0.15 0.15 0.25 at day time 18000.
        assertArrayEquals(new float[] {0.95f, 0.95f, 1f, 0.5f}, draw("customskyboxes:clouds/puffy.png").vertexColor(), 0.01f);
        run("time 18000", "render");
        RenderPass.Draw clouds = draw("customskyboxes:clouds/puffy.png");
        assertEquals(2400, clouds.indexCount());
        assertArrayEquals(new float[] {0.15f, 0.15f, 0.25f, 0.5f}, clouds.vertexColor(), 0.01f);
    }

    @Test
    void starsAreRecolouredDenserAndHideVanillaOnes() throws Exception {
        run("time 18000", "/customskyboxes set stars BLUE 1 3");
        List<String> frame = run("render");
        // While custom stars are set, the shader colour during the vanilla star pass is zero on
        // all channels, which hides the vanilla stars.
        assertTrue(frame.contains("stars: vanilla, colour 0.00 0.00 0.00 0.00"));
        RenderPass.Draw stars = draw("none");
        // A star amount of 3 gives 1500 × 3 × 6 = 27000 indices.
        assertEquals(1500 * 3 * 6, stars.indexCount());
        // The night value is exactly half of the unscaled colour checked below. This matches
        // ExampleGame's star brightness, whose peak is 0.5.
        assertArrayEquals(new float[] {0.17f, 0.23f, 0.5f, 0.5f}, stars.shaderColor(), 0.01f, "at the night's brightness");
        run("time 6000", "render");
        // By day the star brightness is 0, so no starless draw is made.
        assertNull(draw("none"), "no stars by day");
        run("/customskyboxes set stars BLUE 1 3 false", "render");
        assertArrayEquals(new float[] {0.33f, 0.47f, 1f, 1f}, draw("none").shaderColor(), 0.01f);
    }

    @Test
    void sunAndMoonTexturesAreSwappedAndSunEasesToItsScale() throws Exception {
        // This frame is rendered before the sun is changed, so the first frame with red.png starts
        // from vanilla.
        run("render");
        run("/customskyboxes set sun red.png 2 0.5", "/customskyboxes set moon full.png");
        List<String> frame = loadedFrame();
        float first = sunSize(frame, "customskyboxes:sun/red.png");
        // Scale 2 makes the target size 60, twice the vanilla 30. The first loaded frame lies
        // strictly between the two, and a later frame is larger.
        assertTrue(first > 30f && first < 60f, frame::toString);
        Thread.sleep(100);
        assertTrue(sunSize(run("render"), "customskyboxes:sun/red.png") > first);
        var atlas = game.minecraft.getTextureManager()
                .getTexture(id("customskyboxes:dynamic/moon/customskyboxes_moon_full_png")).getTexture();
        // The loaded moon texture reports its size and first pixel; this checks that full.png
        // became a 16 by 8 texture.
        assertTrue(atlas.toString().endsWith("(16x8 #ff3366ff)"), atlas::toString);
        run("/customskyboxes set sun vanilla");
        assertTrue(run("render").stream().anyMatch(l -> l.startsWith("sun: minecraft:textures/environment/sun.png")));
    }

    private static float sunSize(List<String> frame, String texture) {
        String prefix = "sun: " + texture + " size ";
        // Also checks the 0.5 opacity set with the sun, then parses the number between " size "
        // and " alpha".
        String line = frame.stream().filter(l -> l.startsWith(prefix)).findFirst().orElseThrow(() -> new AssertionError(frame));
        assertTrue(line.endsWith("alpha 0.50"), line);
        return Float.parseFloat(line.substring(prefix.length(), line.indexOf(" alpha")));
    }

    @Test
    void animatedGifAdvancesThroughItsFrames() throws Exception {
        run("/customskyboxes set sky flash.gif", "render", "tick");
        // After the first tick the GIF shows frame 0; four ticks later it shows frame 1.
        assertEquals(0, AnimatedTextureRegistry.get().gifFrame(SkyboxType.SKY, id("customskyboxes:sky/flash.gif")));
        run("tick 4", "render");
        assertEquals(1, AnimatedTextureRegistry.get().gifFrame(SkyboxType.SKY, id("customskyboxes:sky/flash.gif")));
        assertTrue(draw("customskyboxes_gif").texture().endsWith("(2x2 #ff00ff00)"), draw("customskyboxes_gif")::texture);
        // A day_sky GIF is drawn as a patch; the check is that it shows the pixel from its own
        // offset.
        run("/customskyboxes clear sky", "/customskyboxes set day_sky patch.gif", "render", "tick", "tick 4", "render");
        assertTrue(draw("customskyboxes_gif").texture().endsWith("(2x2 #ffff0000)"), "a patch stays at its offset");
    }

    @Test
    void thickFogIsPushedBackUnderASkyDome() throws Exception {
        // With no sky light, the fog runs from 0.05 to 0.5 of 192, that is 9.6 to 96. Under a sky
        // dome it is pushed back to 768 to 1536, which is 4 and 8 times 192. With sky light the
        // dome does not change the normal 172.8 to 192.
        assertTrue(run("skylight off", "render").contains("fog 9.6 to 96.0 (thick)"));
        run("/customskyboxes set sky aurora.png");
        assertTrue(run("render").contains("fog 768.0 to 1536.0 (thick)"));
        assertTrue(run("skylight on", "render").contains("fog 172.8 to 192.0"));
    }

    @Test
    void dimensionWithoutSkyLightDrawsDomeAndStarsFromTheSkyDisc() throws Exception {
        run("/customskyboxes set sky aurora.png", "/customskyboxes set stars BLUE", "skylight off");
        List<String> frame = loadedFrame();
        // Without sky light, the vanilla sky disc, the sun, moon and stars, and the dark disc are
        // all skipped. The dome and stars are still drawn.
        assertTrue(frame.containsAll(List.of("sky disc: suppressed", "sun, moon and stars: skipped", "dark disc: skipped")));
        assertNotNull(draw(DOME));
        // 9000 is 1500 × 6, one layer of stars, since no amount was given.
        assertEquals(9000, draw("none").indexCount());
    }

    @Test
    void rainAndSnowTexturesAreSwapped() throws Exception {
        run("/customskyboxes set rain drops.png");
        // Only the rain is swapped; snow keeps its vanilla texture, and clearing rain brings back
        // the vanilla rain texture too.
        assertTrue(loadedFrame().contains("rain: customskyboxes:rain/drops.png, snow: minecraft:textures/environment/snow.png"));
        run("/customskyboxes clear rain");
        assertTrue(run("render").contains("rain: minecraft:textures/environment/rain.png, snow: minecraft:textures/environment/snow.png"));
    }
}
