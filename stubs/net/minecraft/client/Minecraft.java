// Stand-in for Minecraft 1.21.5 (Mojang names), so this mod builds and runs here.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

/**
 * The game client. Like the game's window, it opens a (hidden) GLFW window whose GL context is
 * current on the thread that creates it. Work handed to {@link #execute} runs at the next tick.
 */
public class Minecraft implements Executor {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Gui gui = new Gui();
    public ClientLevel level;
    public LocalPlayer player;
    private final ResourceManager resourceManager;
    private final TextureManager textureManager;
    private final ClientPacketListener connection = new ClientPacketListener();
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(File gameDirectory) {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start: is there a display?");
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        long window = GLFW.glfwCreateWindow(854, 480, "Minecraft 1.21.5", 0L, 0L);
        if (window == 0L) throw new IllegalStateException("GLFW could not open a window");
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        this.gameDirectory = gameDirectory;
        this.resourceManager = new ResourceManager(gameDirectory.toPath().resolve("resourcepacks"));
        this.textureManager = new TextureManager(resourceManager);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        // Here null follows level; the game returns null while player is null.
        return level == null ? null : connection;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    /** Frames here are drawn on tick boundaries, so no partial tick has passed. */
    public DeltaTracker getDeltaTracker() {
        return runsNormally -> 0f;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the work queued for the main thread; the game does so at the start of each tick. */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
