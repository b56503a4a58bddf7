// Stand-in for Brigadier (the command library of Minecraft 1.21.5), so this mod builds and runs here.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completions listed for the text after {@code start} in the input. */
public record Suggestions(int start, List<String> getList) {
}
