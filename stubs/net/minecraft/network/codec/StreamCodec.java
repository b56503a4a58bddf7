// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);
}
