// Stand-in for NeoForge (for Minecraft 1.21.5), so this mod builds and runs here.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
