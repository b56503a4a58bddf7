// Stand-in for Brigadier (the command library of Minecraft 1.21.5), so this mod builds and runs here.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        // Brigadier accepts any int within range, but this stub rejects ten-digit numbers such as
        // 1000000000.
        if (!word.matches("-?[0-9]{1,9}")) throw new CommandSyntaxException("Invalid integer '" + word + "'");
        int value = Integer.parseInt(word);
        if (value < min) throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + value);
        if (value > max) throw new CommandSyntaxException("Integer must not be more than " + max + ", found " + value);
        return value;
    }
}
