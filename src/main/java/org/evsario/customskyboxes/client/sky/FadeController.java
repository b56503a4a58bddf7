/*
 * Turns an entry's opacity and fade lengths into an alpha for the current game tick, both for the
 * active entry and for one that is fading out.
 */
package org.evsario.customskyboxes.client.sky;

import net.minecraft.client.Minecraft;

/**
 * Computes the alpha multiplier for an active or transitioning skybox entry, based on game
 * ticks since the entry started and the entry's {@code fadeInTicks} / {@code fadeOutTicks}.
 */
public final class FadeController {
    private FadeController() { }

    public static float alphaForActive(SkyboxEntry entry) {
        if (entry == null) return 0f;
        float op = Math.max(0f, Math.min(1f, entry.opacity()));
        // Opacity is clamped to 0..1, and with no fade-in the entry shows at full opacity at once.
        // Example: fadeIn 20 with 10 ticks elapsed gives 0.5 times opacity.
        if (entry.fadeInTicks() <= 0) return op;
        long now = currentTick();
        long elapsed = Math.max(0, now - entry.appliedAtTick());
        return Math.min(1f, elapsed / (float) entry.fadeInTicks()) * op;
    }

    public static float alphaForFadingOut(SkyboxManager.FadingOut fading) {
        if (fading == null) return 0f;
        int ticks = fading.entry().fadeOutTicks();
        // A zero fade-out gives alpha 0 at once, and fadingOutFinished reports done for the same
        // case.
        if (ticks <= 0) return 0f;
        float op = Math.max(0f, Math.min(1f, fading.entry().opacity()));
        long elapsed = Math.max(0, currentTick() - fading.startTick());
        return Math.max(0f, (1f - elapsed / (float) ticks) * op);
    }

    public static boolean fadingOutFinished(SkyboxManager.FadingOut fading) {
        if (fading == null) return true;
        int ticks = fading.entry().fadeOutTicks();
        return ticks <= 0 || (currentTick() - fading.startTick()) >= ticks;
    }

    private static long currentTick() {
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level the tick is 0. Elapsed time is clamped at 0, so alpha never goes
        // below zero.
        return mc != null && mc.level != null ? mc.level.getGameTime() : 0L;
    }
}
