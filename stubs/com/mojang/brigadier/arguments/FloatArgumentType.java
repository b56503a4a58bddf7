// Stand-in for Brigadier (the command library of Minecraft 1.21.5), so this mod builds and runs here.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class FloatArgumentType implements ArgumentType<Float> {
    private final float min;
    private final float max;

    private FloatArgumentType(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    @Override
    public Float parse(String word) throws CommandSyntaxException {
        // Brigadier reads a float from a StringReader and accepts text such as "1."; this stub
        // takes a whole word and rejects it.
        if (!word.matches("-?[0-9]*\\.?[0-9]+")) throw new CommandSyntaxException("Invalid float '" + word + "'");
        float value = Float.parseFloat(word);
        if (value < min) throw new CommandSyntaxException("Float must not be less than " + min + ", found " + value);
        if (value > max) throw new CommandSyntaxException("Float must not be more than " + max + ", found " + value);
        return value;
    }
}
