/*
 * Fires blaster shots for a player and applies bolt damage. fireBlaster looks the gun up in
 * ForceConstants.GUNS and refuses while the player is venting or still has a burst job queued.
 * Otherwise it charges heat for the whole burst at once, spawns the first bolt, and queues the
 * remaining shots in ForceState.burstQueue. Heat and vent counters sit in per-player maps in
 * ForceState, and bolts go into ForceState.laserBolts. dealBoltDamage stacks rapid hits on one
 * entity through ForceState.rapidHits.
 */
package com.pelvoro.theforce;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Bolt sistemi: tek/otomatik atış, ısınma, rapid hit birleşimi. */
public final class BlasterSystem {

    private BlasterSystem() {}

    public static void fireBlaster(ServerPlayer p, String gunId) {
        UUID pid = p.getUUID();
        ForceConstants.Gun gun = ForceConstants.GUNS.get(gunId);
        // An unknown gun id yields null from the nullSafe map, so the call does nothing.
        if (gun == null) return;

        // Any vent entry blocks firing; the HUD shows the value divided by 20 and rounded up, so
        // 45 shows as 3s.
        Integer vent = ForceState.blasterVent.get(pid);
        if (vent != null) {
            Util.sound(p, Util.S_FIZZ, 1.6f, 0.3f);
            Util.hud(p, "§c🔥 VENTING §8" + (int) Math.ceil(vent / 20.0) + "s");
            return;
        }
        // Only one burst per player at a time; a trigger during a pending burst is ignored without
        // adding heat.
        if (ForceState.burstQueue.stream().anyMatch(b -> b.pid.equals(pid))) return;

        // Heat for the full burst is charged up front: an E-11 trigger adds 8 × 5 = 40, a DL-44
        // shot adds 14.
        float totalHeat = gun.heat() * gun.burst();
        float heat = ForceState.blasterHeat.getOrDefault(pid, 0f) + totalHeat;
        ForceState.blasterHeat.put(pid, heat);
        // Crossing 100 starts venting but this shot still fires: seven DL-44 shots reach 98, and
        // the eighth reaches 112 and vents.
        if (heat >= 100) {
            ForceState.blasterVent.put(pid, gun.vent());
            Util.sound(p, Util.S_FIZZ, 0.8f, 0.9f);
            Util.hud(p, "§c🔥 OVERHEATED §8— venting " + (int) Math.ceil(gun.vent() / 20.0) + "s...");
        } else {
            heatHud(p, gun, heat);
        }
        spawnBolt(p, gun);
        // The job carries burst − 1 shots because the first was spawned just above.
        if (gun.burst() > 1) {
            ForceState.BurstJob b = new ForceState.BurstJob();
            b.pid = pid; b.gunId = gunId; b.left = gun.burst() - 1; b.delay = gun.burstDelay();
            ForceState.burstQueue.add(b);
        }
    }

    public static void spawnBolt(ServerPlayer p, ForceConstants.Gun gun) {
        Vec3 pos = p.position();
        Vec3 vd = p.getLookAngle();
        double s = gun.spread();
        // Each axis gets a uniform offset in [−s, s); the vector is not renormalised before it is
        // scaled by speed.
        double dx = vd.x + (s > 0 ? (Math.random() - 0.5) * s * 2 : 0);
        double dy = vd.y + (s > 0 ? (Math.random() - 0.5) * s * 2 : 0);
        double dz = vd.z + (s > 0 ? (Math.random() - 0.5) * s * 2 : 0);

        ForceState.Bolt b = new ForceState.Bolt();
        // The bolt starts 1.2 blocks ahead along the look vector and 1.4 above the player's
        // position.
        b.pos = new Vec3(pos.x + vd.x * 1.2, pos.y + 1.4 + vd.y * 1.2, pos.z + vd.z * 1.2);
        b.dir = new Vec3(dx * gun.speed(), dy * gun.speed(), dz * gun.speed());
        b.ticks = ForceConstants.LASER_LIFETIME;
        b.owner = p.getUUID();
        b.dimId = p.level().dimension().identifier().toString();
        b.dmg = gun.damage();
        b.rapid = gun.rapid();
        ForceState.laserBolts.add(b);
        // Scoped guns use the anvil sound; burst guns play louder and lower-pitched.
        if (gun.scope()) Util.sound(p, Util.S_ANVIL, 1.5f, 0.8f);
        else Util.sound(p, Util.S_BLAZE_SHOOT, gun.burst() > 1 ? 1.8f : 1.4f, gun.burst() > 1 ? 0.45f : 0.7f);
    }

    public static void heatHud(ServerPlayer p, ForceConstants.Gun gun, float heat) {
        // Draws one filled segment per 20 heat, capped at 5. For example, heat 56 gives 2 filled
        // and 3 empty segments, coloured yellow because it is at least 40.
        int seg = Math.min(5, (int) Math.floor(heat / 20));
        String col = heat >= 70 ? "§c" : heat >= 40 ? "§e" : "§a";
        Util.hud(p, "§7🔫" + gun.name() + " " + col + "▰".repeat(seg) + "§8" + "▱".repeat(5 - seg));
    }

    /** Bolt hasarı; rapid ise 0.5 sn içindeki vuruşlar toplanır. */
    public static void dealBoltDamage(ServerLevel level, Entity ent, float dmg, boolean rapid, long tick) {
        if (!rapid) { Util.damage(level, ent, dmg); return; }
        UUID eid = ent.getUUID();
        ForceState.RapidHit rec = ForceState.rapidHits.get(eid);
        // Each hit within 10 ticks of the previous one adds onto the last amount, so E-11 hits
        // escalate 2, 4, 6 while they keep coming.
        float amount = (rec != null && tick - rec.tick < 10) ? rec.lastAmount + dmg : dmg;
        Util.damage(level, ent, amount);
        // The record is overwritten on every rapid hit, so the window slides from the latest hit.
        ForceState.RapidHit nr = new ForceState.RapidHit();
        nr.lastAmount = amount; nr.tick = tick;
        ForceState.rapidHits.put(eid, nr);
    }
}
