// Stand-in for NeoForge (for Minecraft 1.21.5), so this mod builds and runs here.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

@FunctionalInterface
public interface IPayloadContext {
    /** Runs the work on the game's main thread. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
