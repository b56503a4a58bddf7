// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    /** Suggests the ids that start with the typed text; {@code minecraft:} ids also by their path alone. */
    static CompletableFuture<Suggestions> suggestResource(Stream<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemaining();
        ids.filter(id -> id.toString().startsWith(typed)
                        || id.getNamespace().equals("minecraft") && id.getPath().startsWith(typed))
                .forEach(id -> builder.suggest(id.toString()));
        return builder.buildFuture();
    }
}
