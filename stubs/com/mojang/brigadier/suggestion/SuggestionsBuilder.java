// Stand-in for Brigadier (the command library of Minecraft 1.21.5), so this mod builds and runs here.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> suggested = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getRemaining() {
        return input.substring(start);
    }

    public SuggestionsBuilder suggest(String text) {
        // Brigadier skips text equal to the typed remainder; this stub keeps it.
        if (!suggested.contains(text)) suggested.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(start, List.copyOf(suggested)));
    }
}
