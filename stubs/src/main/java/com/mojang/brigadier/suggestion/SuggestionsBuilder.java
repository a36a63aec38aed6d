// Stand-in for Brigadier: collects suggested completions (none are asked for here, so none are kept).
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

public final class SuggestionsBuilder {
    public SuggestionsBuilder suggest(String text) { return this; }

    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(new Suggestions()); }
}
