/*
 * Registers the client-side /customskyboxes command tree and carries out its subcommands: set,
 * clear, reload, and biome set, list and clear. buildValueChain builds each set path per
 * SkyboxType. Its single execute lambda gathers the optional arguments with fallbacks and hands
 * them to doSet or doBiomeSet. Both of those turn the typed value into a SkyboxEntry through
 * buildEntry and parseColor. Successful changes go to the SkyboxManager singleton, are saved with
 * SkyboxConfig.save, and report back through csFeedback, while errors and listings go straight to
 * the local chat.
 */
package org.evsario.customskyboxes.client.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.evsario.customskyboxes.Customskyboxes;
import org.evsario.customskyboxes.client.config.SkyboxConfig;
import org.evsario.customskyboxes.client.resource.ResourcePackScanner;
import org.evsario.customskyboxes.client.sky.SkyboxEntry;
import org.evsario.customskyboxes.client.sky.SkyboxManager;
import org.evsario.customskyboxes.client.sky.SkyboxType;

public final class SkyboxCommand {

    private SkyboxCommand() {}

    /**
     * Fixes the command source type to Object so every builder here fits the cast dispatcher in
     * register; no command ever reads its source.
     */
    private static LiteralArgumentBuilder<Object> literal(String n)                  { return LiteralArgumentBuilder.literal(n); }

    private static <T> RequiredArgumentBuilder<Object, T> argument(String n, ArgumentType<T> t) { return RequiredArgumentBuilder.argument(n, t); }

    /**
     * Appends the message directly to the local client's chat display.
     */
    private static void chat(Component text) {
        Minecraft.getInstance().gui.getChat().addMessage(text);
    }

    /**
     * Wraps the text in an empty component styled red; unlike csFeedback, this is shown in any
     * game mode.
     */
    private static void chatError(Component text) {
        chat(Component.empty().append(text).withStyle(ChatFormatting.RED));
    }

    /**
     * Preset colour names in upper case, matched case-insensitively by parseColor and
     * valueSuggFor; the linked map keeps this insertion order for suggestions.
     */
    private static final LinkedHashMap<String, Integer> NAMED_COLORS = new LinkedHashMap<>();
    static {
        NAMED_COLORS.put("WHITE",   0xFFFFFF);
        NAMED_COLORS.put("BLACK",   0x000000);
        NAMED_COLORS.put("RED",     0xFF3030);
        NAMED_COLORS.put("ORANGE",  0xFF8800);
        NAMED_COLORS.put("YELLOW",  0xFFDD44);
        NAMED_COLORS.put("GREEN",   0x44FF88);
        NAMED_COLORS.put("CYAN",    0x00FFFF);
        NAMED_COLORS.put("BLUE",    0x5577FF);
        NAMED_COLORS.put("PURPLE",  0xAA44FF);
        NAMED_COLORS.put("PINK",    0xFF77AA);
        NAMED_COLORS.put("MAGENTA", 0xFF00FF);
        NAMED_COLORS.put("GRAY",    0x808080);
    }

    /**
     * Suggests "all" and each type id that starts with the typed text, compared in lower case;
     * both clear commands use it.
     */
    private static final SuggestionProvider<Object> TYPE_OR_ALL_SUGG = (ctx, b) -> {
        String rem = b.getRemaining().toLowerCase();
        if ("all".startsWith(rem)) b.suggest("all");
        for (String id : SkyboxType.allIds()) if (id.startsWith(rem)) b.suggest(id);
        return b.buildFuture();
    };

    /**
     * Colour types suggest preset names against the upper-cased input. Texture types suggest
     * "vanilla" for SUN and MOON, plus every name the scanner lists for the type, matched
     * case-sensitively.
     */
    private static SuggestionProvider<Object> valueSuggFor(SkyboxType type) {
        return (ctx, b) -> {
            String rem = b.getRemaining();
            if (!type.isTextureBased()) {
                String remU = rem.toUpperCase();
                for (String name : NAMED_COLORS.keySet()) if (name.startsWith(remU)) b.suggest(name);
            } else {
                if ((type == SkyboxType.SUN || type == SkyboxType.MOON)
                        && "vanilla".startsWith(rem.toLowerCase()))
                    b.suggest("vanilla");
                for (String name : ResourcePackScanner.get().list(type))
                    if (name.startsWith(rem)) b.suggest(name);
            }
            return b.buildFuture();
        };
    }

    /**
     * Offers biome ids from the loaded level's registry; with no client level there is nothing to
     * suggest, and a missing biome registry throws.
     */
    private static final SuggestionProvider<Object> BIOME_SUGG = (ctx, b) -> {
        var mc = Minecraft.getInstance();
        if (mc == null || mc.level == null) return b.buildFuture();
        var reg = mc.level.registryAccess()
                .lookup(Registries.BIOME)
                .orElseThrow();
        return SharedSuggestionProvider.suggestResource(reg.keySet().stream(), b);
    };

    /**
     * Shared shape of doSet and doBiomeSet so one argument chain can feed either; the single
     * boolean carries skycolor for CLOUDS or dayCycle for STARS, and is false otherwise.
     */
    @FunctionalInterface
    private interface Setter {
        int set(CommandContext<Object> ctx, SkyboxType type, float scale, int starAmount,
                boolean skyColorOrDayCycle, float opacity, int fadeIn, int fadeOut,
                float speed, float rotation);
    }

    /**
     * Builds the value argument and the ordered optional arguments after it for one type. The list
     * order is the order a player must type them; for CLOUDS, for example, it is skycolor,
     * opacity, fadein, fadeout, then speed and rotation only if the type qualifies. Every node
     * runs the same execute lambda, which reads what was given and falls back for the rest.
     */
    private static RequiredArgumentBuilder<Object, String> buildValueChain(SkyboxType type, Setter setter) {
        List<RequiredArgumentBuilder<Object, ?>> optional = new ArrayList<>();
        String flag = null;
        boolean flagDefault = false;

        // STARS is tested before hasScale, so it gets scale, amount and a dayCycle flag defaulting
        // to true whatever hasScale returns for it.
        if (type == SkyboxType.STARS) {
            optional.add(argument("scale",   FloatArgumentType.floatArg(0.01f, 100f)));
            optional.add(argument("amount",  IntegerArgumentType.integer(1, 10)));
            optional.add(argument("dayCycle", BoolArgumentType.bool()));
            flag = "dayCycle"; flagDefault = true;
        } else if (type.hasScale()) {
            optional.add(argument("scale", FloatArgumentType.floatArg(0.01f, 100f)));
        } else if (type == SkyboxType.CLOUDS) {
            optional.add(argument("skycolor", BoolArgumentType.bool()));
            flag = "skycolor";
        }

        // These three are added for every type, so the optional list is never empty and child is
        // never null when attached below.
        optional.add(argument("opacity", FloatArgumentType.floatArg(0f, 1f)));
        optional.add(argument("fadein",  IntegerArgumentType.integer(0, 72000)));
        optional.add(argument("fadeout", IntegerArgumentType.integer(0, 72000)));

        if (type.isTextureBased())
            optional.add(argument("speed", FloatArgumentType.floatArg(0.01f, 100f)));

        if (type == SkyboxType.SKY || type == SkyboxType.DAY_SKY || type == SkyboxType.NIGHT_SKY)
            optional.add(argument("rotation", FloatArgumentType.floatArg(-360f, 360f)));

        // Effectively final copies so the lambda can capture them.
        final String flagName = flag;
        final boolean flagFallback = flagDefault;

        // Arguments absent from this type's chain, or not typed, resolve to the fallbacks: scale
        // 1, amount 1, opacity 1, fades 0, speed 1, rotation 0; with no flag the boolean is false.
        Command<Object> execute = ctx -> setter.set(ctx, type,
                optionalArg(ctx, "scale",   Float.class,   1f),
                optionalArg(ctx, "amount",  Integer.class, 1),
                flagName != null ? optionalArg(ctx, flagName, Boolean.class, flagFallback) : false,
                optionalArg(ctx, "opacity", Float.class,   1f),
                optionalArg(ctx, "fadein",  Integer.class, 0),
                optionalArg(ctx, "fadeout", Integer.class, 0),
                optionalArg(ctx, "speed",   Float.class,   1f),
                optionalArg(ctx, "rotation", Float.class,  0f));

        // Nest the optional arguments from last to first so any trailing ones can be omitted
        ArgumentBuilder<Object, ?> child = null;
        // For a list [a, b, c], c is built first, then b takes c as its child and a takes b, so
        // typing just "a b" still executes.
        for (int i = optional.size() - 1; i >= 0; i--) {
            RequiredArgumentBuilder<Object, ?> node = optional.get(i);
            node.executes(execute);
            if (child != null) node.then(child);
            child = node;
        }

        // The value itself also executes, so every optional argument can be left out. Brigadier's
        // string() takes an unquoted word of letters, digits and _-.+ or a quoted string, so a
        // value such as #ff8800 must be quoted.
        RequiredArgumentBuilder<Object, String> valueArg =
            argument("value", StringArgumentType.string())
                .suggests(valueSuggFor(type))
                .executes(execute);
        valueArg.then(child);
        return valueArg;
    }

    /**
     * Brigadier throws IllegalArgumentException for an argument that is not in the parsed command,
     * meaning not typed or not in this chain, or that has another class; the fallback is returned
     * instead.
     */
    private static <V> V optionalArg(CommandContext<Object> ctx, String name, Class<V> clazz, V fallback) {
        try {
            return ctx.getArgument(name, clazz);
        } catch (IllegalArgumentException ignored) {}
        return fallback;
    }

    /**
     * Adds the whole tree under the literal customskyboxes; the wildcard dispatcher is cast
     * unchecked to Object because every builder here uses Object as its source.
     */
    @SuppressWarnings("unchecked")
    public static void register(CommandDispatcher<?> dispatcher_) {
        CommandDispatcher<Object> dispatcher = (CommandDispatcher<Object>) dispatcher_;
        LiteralArgumentBuilder<Object> setNode = literal("set");
        // One literal per type id, each with its own value chain bound to doSet, giving set <type
        // id> <value> [options].
        for (SkyboxType type : SkyboxType.values()) {
            setNode.then(literal(type.id()).then(buildValueChain(type, SkyboxCommand::doSet)));
        }

        LiteralArgumentBuilder<Object> clearNode = literal("clear")
            .then(argument("tipo", StringArgumentType.word())
                .suggests(TYPE_OR_ALL_SUGG)
                .executes(SkyboxCommand::doClear));

        // Asks the scanner to rescan resource packs, then reports success through csFeedback and
        // returns 1 as the success count.
        LiteralArgumentBuilder<Object> reloadNode = literal("reload")
            .executes(ctx -> {
                ResourcePackScanner.get().rescan();
                csFeedback(ctx, Component.literal("[CustomSkyboxes] Resource packs rescanned")
                    .withStyle(ChatFormatting.GREEN));
                return 1;
            });

        LiteralArgumentBuilder<Object> biomeSetNode = literal("set");
        // A new biome argument node is added per type; Brigadier merges same-named children, so
        // they end up as one biome node with a literal for every type beneath it.
        for (SkyboxType type : SkyboxType.values()) {
            biomeSetNode.then(argument("biome", ResourceLocationArgument.id())
                .suggests(BIOME_SUGG)
                .then(literal(type.id()).then(buildValueChain(type, SkyboxCommand::doBiomeSet))));
        }
        // list takes no arguments; clear takes a biome and then tipo, which is either a type id or
        // "all".
        LiteralArgumentBuilder<Object> biomeNode = literal("biome")
            .then(biomeSetNode)
            .then(literal("list").executes(SkyboxCommand::doBiomeList))
            .then(literal("clear")
                .then(argument("biome", ResourceLocationArgument.id())
                    .suggests(BIOME_SUGG)
                    .then(argument("tipo", StringArgumentType.word())
                        .suggests(TYPE_OR_ALL_SUGG)
                        .executes(SkyboxCommand::doBiomeClear))));

        dispatcher.register(literal("customskyboxes")
            .then(setNode)
            .then(clearNode)
            .then(reloadNode)
            .then(biomeNode));

        Customskyboxes.LOGGER.info("CustomSkyboxes command registered");
    }

    /**
     * Success messages appear only when a local player exists and has the instabuild ability; ctx
     * is not used.
     */
    private static void csFeedback(CommandContext<Object> ctx, Component text) {
        var mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return;
        if (mc.player.getAbilities().instabuild) chat(text);
    }

    /**
     * Turns the typed value into an entry, or shows an error in chat and returns null so the
     * caller returns 0. Colour types go through parseColor; texture types take "vanilla" for SUN
     * and MOON, or a texture the scanner resolves.
     */
    private static SkyboxEntry buildEntry(SkyboxType type, String value, float scale, int starAmount,
            boolean skyColorOrDayCycle, float opacity, int fi, int fo, float speed, float rotation,
            CommandContext<Object> ctx) {
        if (!type.isTextureBased()) {
            int color = parseColor(value);
            if (color < 0) {
                chatError(Component.literal("Invalid colour: " + value + " (use a preset like RED / BLUE or #rrggbb)"));
                return null;
            }
            // Only STARS takes dayCycle from the argument; every other colour type passes true.
            boolean dayCycle = type == SkyboxType.STARS ? skyColorOrDayCycle : true;
            return SkyboxEntry.ofColor(color, scale, opacity, fi, fo, starAmount, dayCycle);
        }
        // The match is case-insensitive, so VANILLA also works, but only SUN and MOON accept it;
        // for other types the word is looked up as a texture name.
        if ("vanilla".equalsIgnoreCase(value) && (type == SkyboxType.SUN || type == SkyboxType.MOON))
            return SkyboxEntry.ofVanilla(scale, opacity, fi, fo);
        ResourceLocation tex = ResourcePackScanner.resolveTexture(type, value);
        if (tex == null) {
            chatError(Component.literal("Invalid texture id: " + value));
            return null;
        }
        // Whether the texture is a GIF is decided from the resolved location; speed and rotation
        // arrive as 1 and 0 when not typed.
        var entry = new SkyboxEntry(
            tex, ResourcePackScanner.isGif(tex), scale, opacity, fi, fo, 0L).withSpeed(speed).withRotation(rotation);
        // Applied only when the flag is true; types without a flag always pass false here.
        if (skyColorOrDayCycle) entry = entry.withSkyColor(true);
        return entry;
    }

    /**
     * Returns a 0xRRGGBB value, or -1 for null, empty or unparseable input, which callers test
     * with color < 0. Preset names are tried first, then a hex string with an optional leading #.
     */
    private static int parseColor(String s) {
        if (s == null || s.isEmpty()) return -1;
        var named = NAMED_COLORS.get(s.toUpperCase());
        if (named != null) return named;
        String h = s.startsWith("#") ? s.substring(1) : s;
        try {
            // Three-digit shorthand multiplies each digit by 17 to double it, so #f80 gives 255,
            // 136, 0, which is 0xFF8800.
            if (h.length() == 3) {
                int r = Integer.parseInt(h.substring(0, 1), 16) * 17;
                int g = Integer.parseInt(h.substring(1, 2), 16) * 17;
                int b = Integer.parseInt(h.substring(2, 3), 16) * 17;
                return (r << 16) | (g << 8) | b;
            }
            // Six digits such as 3366cc parse to 0x3366CC; any other length falls through to -1.
            if (h.length() == 6) return Integer.parseInt(h, 16) & 0xFFFFFF;
        } catch (NumberFormatException ignored) {}
        return -1;
    }

    /**
     * Reads the value, builds the entry and stores it as the global override for the type; returns
     * 1 on success or 0 when buildEntry rejected the value.
     */
    private static int doSet(CommandContext<Object> ctx, SkyboxType type, float scale, int starAmount,
            boolean skyColorOrDayCycle, float opacity, int fi, int fo, float speed, float rotation) {
        String value = StringArgumentType.getString(ctx, "value");
        SkyboxEntry entry = buildEntry(type, value, scale, starAmount, skyColorOrDayCycle, opacity, fi, fo, speed, rotation, ctx);
        if (entry == null) return 0;
        SkyboxManager.get().setGlobal(type, entry);
        // Saving right after each change keeps the stored config in step with the manager.
        SkyboxConfig.save();
        csFeedback(ctx, Component.literal("[CustomSkyboxes] " + type.id() + " set to " + value)
            .withStyle(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Clears one global override or, for "all" in any letter case, every global one; an unknown
     * type id shows an error and returns 0 without saving.
     */
    private static int doClear(CommandContext<Object> ctx) {
        String typeStr = StringArgumentType.getString(ctx, "tipo");
        if ("all".equalsIgnoreCase(typeStr)) {
            SkyboxManager.get().clearAllGlobal();
            SkyboxConfig.save();
            csFeedback(ctx, Component.literal("[CustomSkyboxes] All global overrides cleared")
                .withStyle(ChatFormatting.YELLOW));
            return 1;
        }
        var opt = SkyboxType.fromId(typeStr);
        if (opt.isEmpty()) {
            chatError(Component.literal("Unknown type: " + typeStr));
            return 0;
        }
        SkyboxManager.get().clearGlobal(opt.get());
        SkyboxConfig.save();
        csFeedback(ctx, Component.literal("[CustomSkyboxes] Cleared global " + opt.get().id())
            .withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    private static int doBiomeSet(CommandContext<Object> ctx, SkyboxType type, float scale, int starAmount,
            boolean skyColorOrDayCycle, float opacity, int fi, int fo, float speed, float rotation) {
        // The biome comes from the argument node in front of the type literal.
        var biome = ctx.getArgument("biome", ResourceLocation.class);
        String value = StringArgumentType.getString(ctx, "value");
        var entry = buildEntry(type, value, scale, starAmount, skyColorOrDayCycle, opacity, fi, fo, speed, rotation, ctx);
        if (entry == null) return 0;
        SkyboxManager.get().setBiome(biome, type, entry);
        SkyboxConfig.save();
        csFeedback(ctx, Component.literal("[CustomSkyboxes] " + type.id() + " set to " + value + " for biome " + biome)
            .withStyle(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Prints every biome override in any game mode, with one header per biome and one line per
     * type. Texture types show the texture id; colour types show six lowercase hex digits, so
     * colour 0xFF8800 prints as #ff8800.
     */
    private static int doBiomeList(CommandContext<Object> ctx) {
        var all = SkyboxManager.get().snapshotBiomes();
        if (all.isEmpty()) {
            chat(Component.literal("No biome overrides").withStyle(ChatFormatting.GRAY));
            return 1;
        }
        all.forEach((biome, m) -> {
            chat(Component.literal("== " + biome + " ==").withStyle(ChatFormatting.GOLD));
            m.forEach((t, e) -> {
                String what = t.isTextureBased()
                    ? String.valueOf(e.texture())
                    : String.format("#%06x", e.color());
                chat(Component.literal("  " + t.id() + " -> " + what));
            });
        });
        return 1;
    }

    /**
     * Works like doClear but scoped to one biome; "all" clears every type for that biome.
     */
    private static int doBiomeClear(CommandContext<Object> ctx) {
        var biome = ctx.getArgument("biome", ResourceLocation.class);
        String typeStr = StringArgumentType.getString(ctx, "tipo");
        if ("all".equalsIgnoreCase(typeStr)) {
            SkyboxManager.get().clearAllForBiome(biome);
            SkyboxConfig.save();
            csFeedback(ctx, Component.literal("[CustomSkyboxes] Cleared all overrides for biome " + biome)
                .withStyle(ChatFormatting.YELLOW));
            return 1;
        }
        var opt = SkyboxType.fromId(typeStr);
        if (opt.isEmpty()) {
            chatError(Component.literal("Unknown type: " + typeStr));
            return 0;
        }
        SkyboxManager.get().clearBiome(biome, opt.get());
        SkyboxConfig.save();
        csFeedback(ctx, Component.literal("[CustomSkyboxes] Cleared " + opt.get().id() + " for biome " + biome)
            .withStyle(ChatFormatting.YELLOW));
        return 1;
    }
}
