/*
 * Handles lightsaber actions on the server. A slash plays a sound and shows a HUD message in the
 * saber's color, with a fallback. A hit adds 8 damage, and a spin starts a deflect timer in
 * ForceState.spinActive along with resistance, which refreshDeflect renews.
 */
package com.pelvoro.theforce;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Lightsaber slash and deflect. */
public final class SaberSystem {

    private SaberSystem() {}

    public static void doSlash(ServerPlayer p, String saberName) {
        Util.sound(p, Util.S_ANVIL, 2.0f, 0.35f);
        String c = ForceConstants.SABER_COL.getOrDefault(saberName, "§f");
        Util.hud(p, c + "⚔ SLASH");
    }

    public static void onSaberHit(ServerPlayer p, Entity target, String saberName) {
        doSlash(p, saberName);
        Util.damage(p.level(), target, 8.0f); // 4 hearts
    }

    public static void startSpin(ServerPlayer p, String saberName) {
        Util.sound(p, Util.S_BLAZE_SHOOT, 1.8f, 0.4f);
        UUID pid = p.getUUID();
        // The sound still plays when a spin is already running. The early return stops the timer
        // from resetting to 100 and skips the HUD message and the effect.
        if (ForceState.spinActive.containsKey(pid)) return;
        ForceState.spinActive.put(pid, 100);
        String c = ForceConstants.SABER_COL.getOrDefault(saberName, "§f");
        Util.hud(p, c + "◈ DEFLECT");
        Util.effect(p, Util.FX_RESISTANCE, 5, 255, false);
    }

    public static void refreshDeflect(ServerPlayer p) {
        Util.effect(p, Util.FX_RESISTANCE, 3, 255, false);
    }
}
