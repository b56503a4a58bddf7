// Stand-in for Brigadier (the command library of Minecraft 1.21.5), so this mod builds and runs here.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean quotable;

    private StringArgumentType(boolean quotable) {
        this.quotable = quotable;
    }

    /** One bare word. */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** One bare word, or a "quoted string" that may hold spaces. */
    public static StringArgumentType string() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        // Single-quoted text stays as typed here; Brigadier's string() also unquotes it.
        if (!word.startsWith("\"")) return word;
        if (quotable && word.length() > 1 && word.endsWith("\"")) {
            return word.substring(1, word.length() - 1).replaceAll("\\\\(.)", "$1");
        }
        throw new CommandSyntaxException("Expected a single word but found " + word);
    }
}
