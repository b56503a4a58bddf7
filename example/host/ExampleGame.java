// Example: plays the host of Custom Skyboxes (the game and the NeoForge loader), one action a line.
package host;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogParameters;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.evsario.customskyboxes.mixin.client.BackgroundRendererMixin;
import org.evsario.customskyboxes.mixin.client.SkyRenderingMixin;
import org.evsario.customskyboxes.mixin.client.WeatherRenderingMixin;
import org.evsario.customskyboxes.neoforge.CustomskyboxesNeoForge;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Starts the game with a level, a creative player and a few vanilla biomes, loads the mod as
 * NeoForge does, then takes actions: {@code /command}, {@code tab <partial>}, {@code tick [n]},
 * {@code time <day time>}, {@code biome <id>}, {@code skylight on|off}, {@code creative on|off},
 * {@code server <text>}, {@code reload} and {@code render}. Each prints what a player would see.
 */
public final class ExampleGame {
    /**
     * Id under which server() looks up the mod's payload registration; the tests also check that
     * the mod registered it.
     */
    public static final ResourceLocation COMMAND_CHANNEL = ResourceLocation.fromNamespaceAndPath("customskyboxes", "command");
    /**
     * Scales only the fog. With sky light the fog runs from 0.9 of it to all of it, 172.8 to 192.
     * Without sky light it runs from 0.05 to 0.5, 9.6 to 96.
     */
    private static final float VIEW_DISTANCE = 192f;
    /**
     * Vanilla texture ids handed to the swap handlers in render(). A handler that returns its
     * argument leaves the vanilla id in the printed line.
     */
    private static final ResourceLocation SUN = ResourceLocation.withDefaultNamespace("textures/environment/sun.png");
    private static final ResourceLocation MOON = ResourceLocation.withDefaultNamespace("textures/environment/moon_phases.png");
    private static final ResourceLocation RAIN = ResourceLocation.withDefaultNamespace("textures/environment/rain.png");
    private static final ResourceLocation SNOW = ResourceLocation.withDefaultNamespace("textures/environment/snow.png");

    /**
     * Holds the level, player, connection, chat and texture and resource managers. The actions and
     * the tick loop change its level in place.
     */
    public final Minecraft minecraft;
    /**
     * Both events are kept after the constructor posts them. reload() runs the listeners they
     * collected, and server() finds the payload registration in them.
     */
    public final AddClientReloadListenersEvent reloadListeners = new AddClientReloadListenersEvent();
    public final RegisterPayloadHandlersEvent payloadHandlers = new RegisterPayloadHandlersEvent();
    /** The game's sky renderer, with the mod's mixin in it. */
    private final SkyRenderingMixin skyRenderer = new SkyRenderingMixin() { };
    /** The game's weather renderer, with the mod's mixin in it. */
    private final WeatherRenderingMixin weatherRenderer = new WeatherRenderingMixin() { };
    /**
     * Wall-clock milliseconds of the last tick. Because it starts at zero, the first tick never
     * sleeps.
     */
    private long lastTick;
    /**
     * Index of the first chat message run() has not returned yet. Each run() returns only the
     * messages after it, then moves it to the end.
     */
    private int chatShown;

    public ExampleGame(File gameDirectory) {
        minecraft = new Minecraft(gameDirectory);
        // The biome registry keeps these ids in insertion order; the level starts in plains.
        var biomes = Stream.of("plains", "desert", "forest", "snowy_plains", "ocean", "jungle", "the_void")
                .map(ResourceLocation::withDefaultNamespace).collect(Collectors.toCollection(LinkedHashSet::new));
        minecraft.level = new ClientLevel(new RegistryAccess(Map.of(Registries.BIOME, new Registry<>(biomes))),
                ResourceLocation.withDefaultNamespace("plains"));
        minecraft.player = new LocalPlayer();
        // instabuild is the creative flag; the creative action sets the same field.
        minecraft.player.getAbilities().instabuild = true;

        // The loader: the mod's class constructed with its bus, then the registration events.
        IEventBus modBus = BusBuilder.builder().build();
        // The mod is built before any event is posted, so whatever it adds to modBus is in place
        // when the two registration events go out.
        new CustomskyboxesNeoForge(modBus);
        modBus.post(reloadListeners);
        modBus.post(payloadHandlers);
        // This event goes to the global NeoForge bus, not modBus. It carries the connection's
        // command dispatcher, which chat() and tab() use later.
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(minecraft.getConnection().getClientCommands()));
        // One reload at start runs the listeners just collected, as the first resource pack load
        // does.
        reload();
    }

    public static void main(String[] args) throws Exception {
        // The game directory comes from the first argument, or "run" under the working directory
        // if there is none.
        ExampleGame game = new ExampleGame(new File(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reads until end of input, so closing stdin ends the program. Blank lines are neither
        // echoed nor run.
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            try {
                game.run(line).forEach(System.out::println);
            } catch (IllegalArgumentException e) {
                System.out.println("! " + e.getMessage());
            }
        }
    }

    /** Takes one action; returns what it shows, the chat messages it added last. */
    public List<String> run(String line) throws Exception {
        // Splits at the first space only, so "biome minecraft:desert" yields the action and its
        // whole argument; a bare word gets an empty rest.
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        List<String> shown = new ArrayList<>();
        switch (words[0]) {
            case "tab" -> shown.add("suggestions: " + String.join(" ", tab(rest)));
            // A tick with no count runs one tick.
            case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
            case "time" -> minecraft.level.setDayTime(Long.parseLong(rest));
            case "biome" -> minecraft.level.setBiome(ResourceLocation.parse(rest));
            // Any argument other than "on", including none, turns sky light off; creative works
            // the same way.
            case "skylight" -> minecraft.level.setDimensionType(new DimensionType(rest.equals("on")));
            case "creative" -> minecraft.player.getAbilities().instabuild = rest.equals("on");
            case "server" -> server(rest);
            case "reload" -> reload();
            case "render" -> shown.addAll(render());
            default -> {
                // An unknown word that starts with "/" goes to chat as a command; anything else
                // throws.
                if (!line.startsWith("/")) throw new IllegalArgumentException("Unknown action: " + line);
                chat(line);
            }
        }
        // Chat is read after the action, so messages it added, including ones from tasks run
        // during a tick, come out with it. A GREEN message prints as "[chat GREEN] text", and one
        // without a colour as "[chat] text".
        List<Component> messages = minecraft.gui.getChat().getMessages();
        for (; chatShown < messages.size(); chatShown++) {
            Component message = messages.get(chatShown);
            shown.add("[chat" + (message.getColor() == null ? "" : " " + message.getColor()) + "] " + message.getString());
        }
        return shown;
    }

    /** A line typed in chat: a command goes through the client connection, as the game sends it. */
    public void chat(String line) {
        // The leading slash is dropped before sending; run() only calls this for lines that start
        // with "/".
        minecraft.getConnection().sendCommand(line.substring(1));
    }

    /** The completions the chat box lists for a partial command. */
    public List<String> tab(String partial) {
        // Takes a partial with or without the slash. join() blocks until the suggestions are
        // ready, and the list keeps the dispatcher's order.
        String command = partial.startsWith("/") ? partial.substring(1) : partial;
        return minecraft.getConnection().getClientCommands()
                .getCompletionSuggestions(command, minecraft.player).join().getList();
    }

    /** Client ticks at the game's pace, 20 a second: queued work runs, time passes, the tick event fires. */
    public void tick(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            // Ticks are at least 50 ms apart, 20 a second. If the last tick was 30 ms ago this
            // sleeps 20 ms; after a longer pause it runs at once.
            long wait = lastTick + 50 - System.currentTimeMillis();
            if (wait > 0) Thread.sleep(wait);
            lastTick = System.currentTimeMillis();
            // Textures load in the background, in the common pool when it has two threads or more
            // (.mvn/jvm.config, surefire's argLine); a tick waits for them.
            ForkJoinPool.commonPool().awaitQuiescence(5, TimeUnit.SECONDS);
            // Main-thread tasks run after background loads settle, so tasks those loads queued,
            // and work queued by server(), run in this same tick.
            minecraft.runAllTasks();
            ClientLevel level = minecraft.level;
            // Both times advance by one before the tick event, so handlers see the new time: day
            // time 6000 becomes 6001.
            level.setGameTime(level.getGameTime() + 1);
            level.setDayTime(level.getDayTime() + 1);
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /** The server sends a payload on the mod's channel: its bytes are decoded and handled as the mod registered. */
    public void server(String text) {
        // The text goes in as a length-prefixed UTF string of at most 32767 chars. The
        // registration then decodes it as if it came off the network.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buffer.writeUtf(text, 32767);
        PayloadRegistrar.Registration<?> channel = payloadHandlers.getRegistrations().get(COMMAND_CHANNEL);
        // minecraft serves as the executor, so the handler's work is queued rather than run here.
        // It runs in the next tick's runAllTasks, and until then nothing changes.
        channel.receive(buffer, task -> CompletableFuture.runAsync(task, minecraft));
    }

    /** The resource packs are (re)loaded: every registered reload listener runs. */
    public void reload() {
        // Listeners run one after another on the calling thread, in the map's order, against the
        // game's resource manager.
        reloadListeners.getListeners().values().forEach(l -> l.onResourceManagerReload(minecraft.getResourceManager()));
    }

    /** One frame of the sky, in the game's order, with the mod's handlers where the woven methods call them. */
    public List<String> render() throws ReflectiveOperationException {
        List<String> shown = new ArrayList<>();
        // Clearing the log first leaves only this frame's draws in it; they are appended to the
        // output at the end.
        RenderPass.FRAME_LOG.clear();
        ClientLevel level = minecraft.level;
        // Celestial angle at partial tick 0. It drives the star brightness and the sky rotation,
        // and it is passed to the celestial handler.
        float angle = level.getTimeOfDay(0f);
        boolean thickFog = !level.dimensionType().hasSkyLight();

        FogParameters fog = thickFog
                ? new FogParameters(VIEW_DISTANCE * 0.05f, VIEW_DISTANCE * 0.5f, FogShape.SPHERE, 0.2f, 0.03f, 0.03f, 1f)
                : new FogParameters(VIEW_DISTANCE * 0.9f, VIEW_DISTANCE, FogShape.CYLINDER, 0.6f, 0.75f, 1f, 1f);
        // The fog is offered as the return value of a cancellable callback, which the handler may
        // replace. The value read back is the one printed and passed to the later handlers.
        CallbackInfoReturnable<FogParameters> fogSetup = new CallbackInfoReturnable<>("setupFog", true, fog);
        // The mixin is passed as a class, so call() invokes its static handler with no receiver.
        call(BackgroundRendererMixin.class, "cs$suppressFogForSky", new Camera(), FogRenderer.FogMode.FOG_TERRAIN,
                new Vector4f(fog.red(), fog.green(), fog.blue(), 1f), VIEW_DISTANCE, thickFog, 0f, fogSetup);
        fog = fogSetup.getReturnValue();
        shown.add(String.format("fog %.1f to %.1f%s", fog.start(), fog.end(), thickFog ? " (thick)" : ""));

        CallbackInfo skyDisc = new CallbackInfo("renderSkyDisc", true);
        // If the handler cancels this callback, the vanilla sky disc counts as not drawn.
        call(skyRenderer, "cs$suppressTopSky", 0.47f, 0.65f, 1f, skyDisc);
        shown.add("sky disc: " + (skyDisc.isCancelled() ? "suppressed" : "drawn"));

        PoseStack pose = new PoseStack();
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // Brightness is clamp(0.75 − 2·cos(2π·angle), 0, 1) × 0.5, so it never exceeds 0.5. At
        // angle 0: 0.75 − 2 = −1.25, clamped to 0. At angle 0.5: 0.75 + 2 = 2.75, clamped to 1,
        // giving 0.5.
        float starBrightness = Math.max(0f, Math.min(1f, 0.75f - 2f * (float) Math.cos(angle * 2 * Math.PI))) * 0.5f;
        CallbackInfo celestials = new CallbackInfo("renderSunMoonAndStars", true);
        // The moon phase is the day number mod 8: day time 30000 is day 1, phase 1, and day time
        // 6000 is phase 0.
        call(skyRenderer, "cs$skipCelestialsInAltDimension", pose, buffers, angle,
                (int) (level.getDayTime() / 24000L % 8L), 0f, starBrightness, fog, celestials);
        // When this is cancelled, none of the dome, sun, moon or star handlers below run this
        // frame.
        if (celestials.isCancelled()) {
            shown.add("sun, moon and stars: skipped");
        } else {
            // Rotates −90° about Y, then angle × 360° about X. popPose afterwards restores the
            // stack, so the dark disc and weather are unaffected.
            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees(-90f));
            pose.mulPose(Axis.XP.rotationDegrees(angle * 360f));
            // The dome handler gets the rotated pose; its callback cannot be cancelled.
            call(skyRenderer, "cs$renderSkyDome", 1f, buffers, pose, new CallbackInfo("renderSun", false));
            // Each swap, scale and opacity handler receives the vanilla value (the texture, size
            // 30 or 20, alpha 1) and returns the value to use. The line prints what they returned.
            shown.add(String.format("sun: %s size %.1f alpha %.2f", call(skyRenderer, "cs$swapSunTexture", SUN),
                    call(skyRenderer, "cs$sunScale", 30f), call(skyRenderer, "cs$sunOpacity", 1f)));
            shown.add(String.format("moon: %s size %.1f alpha %.2f", call(skyRenderer, "cs$swapMoonTexture", MOON),
                    call(skyRenderer, "cs$moonScale", 20f), call(skyRenderer, "cs$moonOpacity", 1f)));
            // The star handlers only run when stars would be visible; by day the brightness is 0.
            if (starBrightness > 0f) {
                CallbackInfo stars = new CallbackInfo("renderStars", false);
                call(skyRenderer, "cs$beforeVanillaStars", fog, starBrightness, pose, stars);
                // The shader colour is read between the two star handlers, scaled by the
                // brightness, so any change the first handler makes to it shows up here.
                float[] c = RenderSystem.getShaderColor();
                shown.add(String.format("stars: vanilla, colour %.2f %.2f %.2f %.2f", c[0] * starBrightness,
                        c[1] * starBrightness, c[2] * starBrightness, c[3] * starBrightness));
                call(skyRenderer, "cs$afterVanillaStars", fog, starBrightness, pose, stars);
            } else {
                shown.add("stars: none by day");
            }
            pose.popPose();
        }
        CallbackInfo darkDisc = new CallbackInfo("renderDarkDisc", true);
        call(skyRenderer, "cs$skipSkyDarkInAltDimension", darkDisc);
        shown.add("dark disc: " + (darkDisc.isCancelled() ? "skipped" : "drawn"));
        // The same weather handler is called once for each texture, rain and then snow.
        shown.add("rain: " + call(weatherRenderer, "cs$swapWeatherTexture", RAIN)
                + ", snow: " + call(weatherRenderer, "cs$swapWeatherTexture", SNOW));

        // Draws that the handlers recorded in FRAME_LOG come last, one line each.
        RenderPass.FRAME_LOG.forEach(draw -> shown.add(draw.toString()));
        return shown;
    }

    /** Calls a mixin handler as the woven game method would (a class for a static handler). */
    private static Object call(Object target, String handler, Object... args) throws ReflectiveOperationException {
        // A handler on an instance is looked up on its class's superclass, because the renderers
        // are anonymous subclasses of the abstract mixins. A Class target is searched directly.
        Class<?> mixin = target instanceof Class<?> c ? c : target.getClass().getSuperclass();
        for (Method method : mixin.getDeclaredMethods()) {
            // The first declared method with a matching name wins; overloads are not told apart.
            if (method.getName().equals(handler)) {
                method.setAccessible(true);
                try {
                    return method.invoke(target instanceof Class<?> ? null : target, args);
                } catch (InvocationTargetException e) {
                    // A runtime exception from the handler is rethrown unwrapped, so an
                    // IllegalArgumentException reaches main's catch. Checked causes stay wrapped.
                    if (e.getCause() instanceof RuntimeException r) throw r;
                    throw e;
                }
            }
        }
        throw new NoSuchMethodException(mixin.getName() + "." + handler);
    }
}
