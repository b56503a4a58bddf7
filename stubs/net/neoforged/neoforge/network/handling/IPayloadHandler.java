// Stand-in for NeoForge (for Minecraft 1.21.5), so this mod builds and runs here.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
