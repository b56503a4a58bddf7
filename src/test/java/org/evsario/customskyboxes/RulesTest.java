/*
 * Tests the mod's command rules and error paths by driving a test host. Each test drives it with
 * run, which takes command strings and returns the chat lines printed. It then checks the
 * SkyboxManager singleton's entries, the draws logged by draw, or a static helper called directly.
 * start gets a fresh host from Game.reset() before every test, and the checks that expect an empty
 * global snapshot rely on that.
 */
package org.evsario.customskyboxes;

import static org.evsario.customskyboxes.Game.draw;
import static org.evsario.customskyboxes.Game.id;
import static org.evsario.customskyboxes.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import host.ExampleGame;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.evsario.customskyboxes.client.config.SkyboxConfig;
import org.evsario.customskyboxes.client.resource.ResourcePackScanner;
import org.evsario.customskyboxes.client.sky.SkyboxEntry;
import org.evsario.customskyboxes.client.sky.SkyboxManager;
import org.evsario.customskyboxes.client.sky.SkyboxType;
import org.evsario.customskyboxes.client.texture.AnimatedTextureRegistry;
import org.evsario.customskyboxes.client.texture.MoonAtlasBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules and error paths the jobs rest on. */
class RulesTest {
    private ExampleGame game;

    @BeforeEach
    void start() throws Exception {
        // The host is kept because the payload test calls game.server on it; every other test uses
        // only the static helpers.
        game = Game.reset();
    }

    @Test
    void coloursArePresetsOrHexWithOrWithoutHash() throws Exception {
        // Worked cases: "f0a" is three-digit shorthand, each digit doubled, so f0a gives FF 00 AA,
        // which is 0xFF00AA. "#ABCDEF" shows that a leading hash and upper case are both accepted.
        // The key is passed as the assertion message so a failure names the input.
        Map<String, Integer> colours = Map.of("red", 0xFF3030, "f0a", 0xFF00AA, "1a2b3c", 0x1A2B3C, "#ABCDEF", 0xABCDEF);
        for (var colour : colours.entrySet()) {
            run("/customskyboxes set stars " + colour.getKey());
            assertEquals(colour.getValue(), SkyboxManager.get().getGlobal(SkyboxType.STARS).color(), colour.getKey());
        }
        // "#12" has neither three nor six digits, "xyz" is neither a preset nor hex, and "#gggggg"
        // has the right length but is not hex. Each gives the same red line with the input echoed
        // back.
        for (String bad : List.of("#12", "xyz", "#gggggg")) {
            assertEquals(List.of("[chat RED] Invalid colour: " + bad + " (use a preset like RED / BLUE or #rrggbb)"),
                    run("/customskyboxes set stars " + bad));
        }
    }

    @Test
    void valuesOutOfRangeAndBadTexturesAreRefused() throws Exception {
        assertEquals(List.of("[chat RED] Float must not be more than 1.0, found 2.0"), run("/customskyboxes set sky aurora.png 2"));
        assertEquals(List.of("[chat RED] Integer must not be more than 10, found 11"), run("/customskyboxes set stars RED 1 11"));
        assertEquals(List.of("[chat RED] Invalid texture id: Bad:Id"), run("/customskyboxes set sky Bad:Id"));
        // None of the three refused commands stored a global entry.
        assertTrue(SkyboxManager.get().snapshotGlobal().isEmpty());
    }

    @Test
    void textureIdsAreBareNamesPathsOrFullIds() {
        // A bare name goes under the type's own folder. A name with a slash is a path in the mod
        // namespace, even when it points into another type's folder. A namespaced id is kept as
        // given, and a blank or spaced name gives null.
        assertEquals(id("customskyboxes:moon/full.png"), ResourcePackScanner.resolveTexture(SkyboxType.MOON, "full.png"));
        assertEquals(id("customskyboxes:sky/a.gif"), ResourcePackScanner.resolveTexture(SkyboxType.MOON, "sky/a.gif"));
        assertEquals(id("mypack:x/y.png"), ResourcePackScanner.resolveTexture(SkyboxType.SKY, "mypack:x/y.png"));
        assertNull(ResourcePackScanner.resolveTexture(SkyboxType.SKY, " "));
        assertNull(ResourcePackScanner.resolveTexture(SkyboxType.SKY, "Bad Name.png"));
    }

    @Test
    void aBiomeOverrideBeatsTheGlobalOne() throws Exception {
        // Only lines starting with /customskyboxes are mod commands; "biome ..." here moves the
        // player into the desert.
        run("/customskyboxes set sky sunset.png", "/customskyboxes biome set minecraft:desert sky aurora.png", "biome minecraft:desert");
        assertEquals(id("customskyboxes:sky/aurora.png"), SkyboxManager.get().resolve(SkyboxType.SKY).texture());
        // Outside the overridden biome, resolve falls back to the global sunset texture.
        run("biome minecraft:plains");
        assertEquals(id("customskyboxes:sky/sunset.png"), SkyboxManager.get().resolve(SkyboxType.SKY).texture());
    }

    @Test
    void fadesRunOverTheirTicksAndEndCleanly() throws Exception {
        // Alpha 0.8 fades in over 10 ticks. After 5 ticks the logged vertex alpha is 0.8 × 5/10 =
        // 0.4, and after 10 it reaches 0.8.
        run("/customskyboxes set sky aurora.png 0.8 10", "render", "tick 5", "render");
        assertEquals(0.4f, draw("customskyboxes:sky/aurora.png").vertexColor()[3], 0.01f);
        run("tick 5", "render");
        assertEquals(0.8f, draw("customskyboxes:sky/aurora.png").vertexColor()[3], 0.01f);
        run("/customskyboxes clear sky", "render");
        assertNull(draw("customskyboxes:sky/aurora.png"), "no fade-out: gone at once");
        // Unlike the sky clear above, the render output is only checked after 4 ticks have passed
        // since clearing the stars.
        run("time 18000", "/customskyboxes set stars BLUE 1 1 true 1 0 4", "/customskyboxes clear stars", "tick 4");
        assertTrue(run("render").contains("stars: vanilla, colour 0.50 0.50 0.50 0.50"), "vanilla stars back after the fade");
    }

    @Test
    void settingsRoundTripAndABrokenFileLoadsNothing() throws Exception {
        // Covers a custom colour, an explicit vanilla sun, a sky with every extra number, clouds
        // and a biome override. All of them must come back equal after clearing memory and
        // reloading from the file.
        run("/customskyboxes set stars #102030 2.5 4 false 0.5", "/customskyboxes set sun vanilla 1.5",
                "/customskyboxes set sky aurora.png 0.7 5 6 2 90", "/customskyboxes set clouds puffy.png true",
                "/customskyboxes biome set minecraft:desert night_sky flash.gif");
        Map<SkyboxType, SkyboxEntry> global = SkyboxManager.get().snapshotGlobal();
        var biomes = SkyboxManager.get().snapshotBiomes();
        SkyboxManager.get().clearAllGlobal();
        SkyboxManager.get().clearAllForBiome(id("desert"));
        SkyboxConfig.load();
        assertEquals(global, SkyboxManager.get().snapshotGlobal());
        assertEquals(biomes, SkyboxManager.get().snapshotBiomes());
        // "vanilla" must survive the round trip as a stored vanilla entry, not as a missing one.
        assertTrue(SkyboxManager.get().getGlobal(SkyboxType.SUN).isVanilla());

        // Truncated JSON holding an invalid id: the load must leave no partial entries behind.
        Files.writeString(SkyboxConfig.configPath(), "{\"global\": {\"sky\": {\"texture\": \"Not An Id\"}, \"stars\": [");
        SkyboxManager.get().clearAllGlobal();
        SkyboxConfig.load();
        assertTrue(SkyboxManager.get().snapshotGlobal().isEmpty());
    }

    @Test
    void serverPayloadRefusesBlankAndMultiLineText() throws Exception {
        run("/customskyboxes set sun red.png");
        game.server(" ");
        game.server("clear all\nset sky aurora.png");
        // Neither payload ran: the tick prints nothing, and only the SUN entry set before remains,
        // so "clear all" never took effect.
        assertEquals(List.of(), run("tick"));
        assertEquals(List.of(SkyboxType.SUN), List.copyOf(SkyboxManager.get().snapshotGlobal().keySet()));
    }

    @Test
    void gifFramesFollowTheirOwnDelaysAtTheEntrysSpeed() throws Exception {
        run("/customskyboxes set sky flash.gif 1 0 0 0.25", "render", "tick", "tick 4");
        // The frame index comes from the GIF's own per-frame delays scaled by the entry's speed
        // (0.25 here), not from a fixed frame rate.
        assertEquals(0, AnimatedTextureRegistry.get().gifFrame(SkyboxType.SKY, id("customskyboxes:sky/flash.gif")),
                "a quarter of 200 ms is still in the first frame's 100 ms");
    }

    @Test
    void moonImageIsTiledIntoTheFourByTwoPhaseAtlas() {
        NativeImage moon = new NativeImage(2, 1, false);
        moon.setPixel(0, 0, 0xFF112233);
        moon.setPixel(1, 0, 0xFF445566);
        NativeImage atlas = MoonAtlasBuilder.tile4x2(moon);
        // A 2×1 image copied into every cell of a 4×2 grid gives an 8×2 atlas.
        assertEquals(List.of(8, 2), List.of(atlas.getWidth(), atlas.getHeight()));
        for (int cell = 0; cell < 8; cell++) {
            // Cell 5, for example, starts at x = 5 % 4 × 2 = 2, y = 5 / 4 = 1.
            int x = cell % 4 * 2;
            int y = cell / 4;
            assertEquals(List.of(0xFF112233, 0xFF445566), List.of(atlas.getPixel(x, y), atlas.getPixel(x + 1, y)));
        }
    }

    @Test
    void feedbackShowsInCreativeModeOnlyWhileErrorsAlwaysShow() throws Exception {
        run("creative off");
        // Outside creative mode the set and reload confirmations print nothing, yet the biome list
        // still shows its result.
        assertEquals(List.of("[chat GRAY] No biome overrides"),
                run("/customskyboxes set sky aurora.png", "/customskyboxes biome list", "/customskyboxes reload"));
        // The set still took effect even though it printed nothing.
        assertTrue(SkyboxManager.get().getGlobal(SkyboxType.SKY) != null);
        // Errors are shown even outside creative mode.
        assertEquals(List.of("[chat RED] Unknown type: bogus"), run("/customskyboxes clear bogus"));
    }
}
