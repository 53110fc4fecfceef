/*
 * Runs a named power for a player on the server and handles the progression that follows it.
 * usePower checks the unlock list and the shared cooldown map, then dispatches to one power
 * method. After that it awards XP, counts a use, adds ultimate charge and starts the reload
 * cooldown. Power methods read the per-power level from ForceData and apply effects, impulses or
 * teleports right away. They also record longer-lived state, such as chokes, grips, storms, rocks
 * and wells, in ForceState maps and lists, usually keyed by the caster's UUID. Progression changes
 * go through ForceData.of and are saved with ForceData.markDirty.
 */
package com.pelvoro.theforce;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

public final class PowerExec {
    private PowerExec() {}

    /**
     * Powers whose reward depends on the hit count they return: a hit earns 5 XP and 1 ultimate
     * charge, and a miss earns 1 XP and no charge. Every other dispatched power earns a flat 3 XP
     * and 1 charge.
     */
    private static final List<String> HIT_POWERS = List.of("push", "pull", "choke", "grip", "drain", "corruption",
            "stop", "shadowstep", "crush", "swap");

    /**
     * Checks run in order: the power must be unlocked, then no cooldown may be pending. Either
     * failure shows a HUD notice and returns with no XP, charge or cooldown.
     */
    public static void usePower(ServerPlayer p, String power) {
        UUID pid = p.getUUID();
        ForceData.PlayerData d = ForceData.of(p);
        if (!d.unlocked.contains(power)) { Util.hud(p, "§cPower locked"); return; }
        Integer cd = ForceState.cooldownActive.get(pid);
        // The cooldown is stored in ticks and shown rounded up to whole seconds, so 41 ticks
        // becomes ceil(2.05) = 3s.
        if (cd != null) { Util.hud(p, "§c⏳ Cooldown: §f" + (int) Math.ceil(cd / 20.0) + "s"); return; }
        // Multiverse is handled before the dispatch. It gets a fixed 3 XP, one use and one charge,
        // and it returns ahead of the reload step, so no cooldown is set for it here.
        if (power.equals("multiverse")) { forceMultiverse(p); addXP(p, power, 3); bumpPowerUse(p, power); addUltiCharge(p, 1); return; }
        // Stays -1 for powers that return nothing; only HIT_POWERS entries read it.
        int hit = -1;
        switch (power) {
            case "push": hit = forcePush(p); break;
            case "pull": hit = forcePull(p); break;
            case "choke": hit = forceChoke(p); break;
            case "grip":
                // Grip toggles: a second use while a grip is held releases it and counts as a
                // miss, so it earns 1 XP and no charge.
                if (ForceState.gripTargets.containsKey(pid)) { ForceState.gripTargets.remove(pid); hit = 0; }
                else hit = startGrip(p);
                break;
            case "lightning": {
                // Only the first press starts the held state and counts a use. Later presses while
                // held just refresh the last-use time, which is why the general use count below
                // skips lightning.
                if (!ForceState.lightningHeld.containsKey(pid)) {
                    ForceState.lightningHeld.put(pid, 0);
                    bumpPowerUse(p, "lightning");
                }
                ForceState.lastUseTime.put(pid, System.currentTimeMillis());
                break;
            }
            case "heal": forceHeal(p); break;
            case "confuse": forceConfuse(p); break;
            case "sight": forceSight(p); break;
            case "throw": forceThrow(p); break;
            case "stop": hit = forceStop(p); break;
            case "storm": forceStorm(p); break;
            case "drain": hit = forceDrain(p); break;
            case "aura": forceAura(p); break;
            case "corruption": hit = forceCorruption(p); break;
            case "speed": forceSpeed(p); break;
            case "leap": forceLeap(p); break;
            case "barrier": forceBarrier(p); break;
            case "mindtrick": forceMindTrick(p); break;
            case "serenity": forceSerenity(p); break;
            case "projection": forceProjection(p); break;
            case "levitate": forceLevitate(p); break;
            case "rewind": forceRewind(p); break;
            case "shadowstep": hit = forceShadowStep(p); break;
            case "crush": hit = forceCrush(p); break;
            case "gravitywell": forceGravityWell(p); break;
            case "swap": hit = forceSwap(p); break;
            // Unknown names return without XP, charge or cooldown.
            default: return;
        }
        // Worked example: push returning 3 gives 5 XP and 1 charge, and push returning 0 gives 1
        // XP and no charge. Heal, which returns nothing, gives 3 XP and 1 charge.
        int xpGain = (HIT_POWERS.contains(power) ? (hit > 0 ? 5 : 1) : 3);
        addXP(p, power, xpGain);
        if (!power.equals("lightning")) bumpPowerUse(p, power);
        int ultiGain = HIT_POWERS.contains(power) ? (hit > 0 ? 1 : 0) : 1;
        if (ultiGain > 0) addUltiCharge(p, ultiGain);
        // Reload seconds are converted to ticks, so 3 s stores 60. The cooldown is set even when a
        // hit power missed.
        if (d.reloadEnabled) {
            ForceState.cooldownActive.put(pid, d.reloadSeconds * 20);
            Util.hud(p, "§c⏳ Cooldown: " + d.reloadSeconds + "s");
        }
    }

    /**
     * Returns i+1 for the last threshold that xp has reached, so with ascending thresholds it
     * counts the thresholds passed. With example thresholds {10, 50}, 30 XP gives 1 and 5 XP gives
     * 0.
     */
    public static int xpToLevel(int xp) {
        int level = 0;
        for (int i = 0; i < ForceConstants.LEVEL_THRESHOLDS.length; i++)
            if (xp >= ForceConstants.LEVEL_THRESHOLDS[i]) level = i + 1;
        return level;
    }
    /**
     * Returns the first threshold still above xp, or null once xp has reached the last one.
     */
    public static Integer nextThreshold(int xp) {
        for (int t : ForceConstants.LEVEL_THRESHOLDS) if (xp < t) return t;
        return null;
    }

    /**
     * Adds gain to the general force track and, for light or dark powers, to that alignment track
     * as well. Light is tested first, so a power in both lists only feeds light.
     */
    public static void addXP(ServerPlayer p, String power, int gain) {
        ForceData.PlayerData d = ForceData.of(p);
        boolean isLight = ForceConstants.LIGHT_POWERS.contains(power);
        boolean isDark = ForceConstants.DARK_POWERS.contains(power);
        String[] tracks = isLight ? new String[]{"force", "light"} : isDark ? new String[]{"force", "dark"} : new String[]{"force"};
        ServerLevel level = p.level();
        for (String track : tracks) {
            int oldXP = d.getXP(track), oldLv = xpToLevel(oldXP);
            // Old and new levels are both computed from totals, so one gain that skips several
            // levels still produces a single level-up notice for that track.
            d.xp.put(track, oldXP + gain);
            int newLv = xpToLevel(oldXP + gain);
            if (newLv > oldLv) {
                // The rank name array is indexed by the new level, so it needs an entry for every
                // level xpToLevel can return.
                Util.hud(p, "§6§l⬆ LEVEL UP! §r" + ForceConstants.RANK_NAMES.get(track)[newLv]);
                // Reapplies the effects of all three tracks, not just the one that rose.
                applyLevelEffects(p);
                for (int i = 0; i < 30; i++) {
                    double a = Math.random() * Math.PI * 2, r = Math.random() * 2;
                    Util.particle(level, Util.P_TOTEM, p.getX() + Math.cos(a) * r, p.getY() + Math.random() * 2.5, p.getZ() + Math.sin(a) * r);
                }
            }
        }
        // Saved once after all tracks, even when no level changed.
        ForceData.markDirty();
    }

    /**
     * Counts one use of the power and announces mastery when the count reaches
     * POWER_MASTERY_THRESHOLD.
     */
    public static void bumpPowerUse(ServerPlayer p, String power) {
        ForceData.PlayerData d = ForceData.of(p);
        int before = d.getUses(power);
        d.uses.put(power, before + 1);
        ForceData.markDirty();
        // True only on the use that crosses the threshold. With a threshold of 10, going from 9 to
        // 10 fires but 10 to 11 does not, so the notice shows once.
        if (before < ForceConstants.POWER_MASTERY_THRESHOLD && before + 1 >= ForceConstants.POWER_MASTERY_THRESHOLD) {
            Util.hud(p, "§6§l⬆ MASTERY! §r" + ForceConstants.POWER_LABELS.getOrDefault(power, power) + " §7reached §e§lLevel 2");
            Util.sound(p, Util.S_LEVELUP, 1.2f, 0.8f);
            ServerLevel level = p.level();
            for (int i = 0; i < 24; i++) {
                double a = Math.random() * Math.PI * 2, r = Math.random() * 1.8;
                Util.particle(level, Util.P_TOTEM, p.getX() + Math.cos(a) * r, p.getY() + Math.random() * 2.3, p.getZ() + Math.sin(a) * r);
            }
        }
    }

    /**
     * Adds n ultimate charge, capped at ULTI_MAX.
     */
    public static void addUltiCharge(ServerPlayer p, int n) {
        ForceData.PlayerData d = ForceData.of(p);
        int before = d.ulti;
        // A full bar returns at once, so the ready notice and the save happen only on the call
        // that fills it.
        if (before >= ForceConstants.ULTI_MAX) return;
        // Example with a max of 20: before 19 and n 1 gives 20 plus the ready notice, and n 3 also
        // gives 20.
        d.ulti = Math.min(ForceConstants.ULTI_MAX, before + n);
        ForceData.markDirty();
        if (d.ulti >= ForceConstants.ULTI_MAX) {
            Util.hud(p, "§6§l⚡ ULTIMATE READY §r§8— sneak + jump + sneak");
            Util.sound(p, Util.S_LEVELUP, 0.7f, 0.8f);
        }
    }

    /**
     * Effect slots used by LEVEL_EFFECT_TABLE: each entry's first number indexes this array and
     * its second is the amplifier. Reordering the array changes which effect each level grants.
     */
    @SuppressWarnings("unchecked")
    private static Holder<MobEffect>[] LEVEL_FX = new Holder[]{
            Util.FX_RESISTANCE, Util.FX_REGEN, Util.FX_STRENGTH,
            Util.FX_SPEED, Util.FX_HEALTH_BOOST, Util.FX_SATURATION};

    /**
     * Removes every effect that level progression can grant, whatever put it there.
     */
    public static void clearLevelEffects(ServerPlayer p) { for (Holder<MobEffect> fx : LEVEL_FX) Util.removeEffect(p, fx); }
    /**
     * Grants the effects of the table row matching each track's level. Duration is 19980 ticks, or
     * 999 seconds. Tracks at level 0 are skipped, so row 0 of each table is never read.
     */
    public static void applyLevelEffects(ServerPlayer p) {
        ForceData.PlayerData d = ForceData.of(p);
        for (String track : new String[]{"force", "light", "dark"}) {
            int level = xpToLevel(d.getXP(track));
            if (level == 0) continue;
            int[][] effects = ForceConstants.LEVEL_EFFECT_TABLE.get(track)[level];
            for (int[] fx : effects) Util.effect(p, LEVEL_FX[fx[0]], 19980, fx[1], false);
        }
    }
    /**
     * Records the player as locked and applies maximum-amplifier slowness for 25 ticks.
     * unlockMovement removes slowness only for players in this set.
     */
    public static void lockMovement(ServerPlayer p) { ForceState.movementLocked.add(p.getUUID()); Util.effect(p, Util.FX_SLOWNESS, 25, 255, false); }
    /**
     * Does nothing unless the player was recorded as locked, so a second call changes nothing.
     */
    public static void unlockMovement(ServerPlayer p) { if (ForceState.movementLocked.remove(p.getUUID())) Util.removeEffect(p, Util.FX_SLOWNESS); }

    // ── POWER IMPLEMENTATIONS ──────────────────────────────────────────────

    static int forcePush(ServerPlayer p) {
        // Level 2 raises the cone range to 14 and knockback to 5.0. The return value is the number
        // of entities pushed.
        ForceData.PlayerData d = ForceData.of(p);
        int lvl = d.powerLevel("push");
        int range = lvl >= 2 ? 14 : ForceConstants.PUSH_RANGE;
        double kb = lvl >= 2 ? 5.0 : 4.0;
        Vec3 vd = p.getLookAngle();
        int hit = 0;
        // Knockback uses only the horizontal look components, with strength kb and a fixed
        // vertical strength of 1.0.
        for (Entity e : Util.getCone(p, range, 0.28)) { Util.knockback(e, vd.x, vd.z, kb, 1.0); hit++; }
        Util.sound(p, Util.S_EVOKER_CAST, 1.2f, 0.6f);
        Util.hud(p, lvl >= 2 ? "§a💨 FORCE PUSH §7[Lv.2]" : "§a💨 FORCE PUSH");
        return hit;
    }
    /**
     * Pulls every entity within range toward the caster and returns how many were moved.
     */
    static int forcePull(ServerPlayer p) {
        ForceData.PlayerData d = ForceData.of(p);
        int lvl = d.powerLevel("pull");
        int range = lvl >= 2 ? 20 : ForceConstants.PULL_RANGE;
        double factor = lvl >= 2 ? 0.32 : 0.24, maxPull = lvl >= 2 ? 1.6 : 1.2;
        Vec3 pos = p.position();
        int hit = 0;
        for (Entity e : Util.getNearby(p, range)) {
            Vec3 ep = e.position();
            // The difference vector points from the entity toward the caster.
            double dx = pos.x - ep.x, dy = pos.y - ep.y, dz = pos.z - ep.z;
            // Distance is floored at 1, so an entity at the caster's position does not cause a
            // division by zero.
            double dist = Math.max(1, Math.sqrt(dx * dx + dy * dy + dz * dz));
            // Within 2 blocks a fixed small nudge replaces the distance-scaled pull.
            if (dist <= 2) { Util.impulse(e, dx / dist * 0.25, 0.15, dz / dist * 0.25); hit++; continue; }
            // Strength grows with distance up to maxPull. At level 1, 4 blocks gives 0.96, while
            // 10 blocks gives 2.4, capped to 1.2. The vertical part gets half strength plus 0.2
            // lift.
            double strength = Math.min(maxPull, dist * factor);
            Util.impulse(e, (dx / dist) * strength, (dy / dist) * strength * 0.5 + 0.2, (dz / dist) * strength); hit++;
        }
        Util.sound(p, Util.S_EVOKER_CAST, 0.8f, 0.6f);
        Util.hud(p, lvl >= 2 ? "§b🌀 FORCE PULL §7[Lv.2]" : "§b🌀 FORCE PULL");
        return hit;
    }
    /**
     * Starts a choke on each entity in a narrow cone, each with its own tick count. Returns 0
     * without acting if this caster already has a choke running.
     */
    static int forceChoke(ServerPlayer p) {
        UUID pid = p.getUUID();
        if (ForceState.chokeTargets.containsKey(pid)) return 0;
        ForceData.PlayerData d = ForceData.of(p);
        int lvl = d.powerLevel("choke"), range = lvl >= 2 ? 20 : ForceConstants.CHOKE_RANGE, dur = lvl >= 2 ? 140 : ForceConstants.CHOKE_DURATION;
        List<ForceState.ChokeTarget> list = new ArrayList<>();
        for (Entity e : Util.getCone(p, range, 0.2)) {
            Util.impulse(e, 0, 0.4, 0);
            ForceState.ChokeTarget t = new ForceState.ChokeTarget(); t.entity = e; t.ticks = dur; list.add(t);
        }
        // Nothing is stored when the cone is empty, so a miss does not block the next choke.
        if (list.isEmpty()) return 0;
        ForceState.chokeTargets.put(pid, list);
        Util.sound(p, Util.S_HEARTBEAT, 1.0f, 0.7f);
        Util.hud(p, lvl >= 2 ? "§d✋ FORCE CHOKE §7[Lv.2]" : "§d✋ FORCE CHOKE");
        return list.size();
    }
    /**
     * Picks one grip target and stores it under the caster's UUID. Returns 1 if a target was
     * found, 0 otherwise.
     */
    static int startGrip(ServerPlayer p) {
        ForceData.PlayerData d = ForceData.of(p);
        int lvl = d.powerLevel("grip"), range = lvl >= 2 ? 19 : ForceConstants.GRIP_RANGE;
        Entity target = Util.getLookTarget(p, range);
        // Falls back to a wider cone at 85% of the range and takes its first entity, so range 19
        // searches 16.15 blocks.
        if (target == null) { List<Entity> c = Util.getCone(p, range * 0.85, 0.55); if (!c.isEmpty()) target = c.get(0); }
        if (target == null) return 0;
        ForceState.gripTargets.put(p.getUUID(), target);
        Util.sound(p, Util.S_EVOKER_PREP, 1.3f, 0.5f);
        Util.hud(p, lvl >= 2 ? "§c⚡ FORCE GRIP §7[Lv.2]" : "§c⚡ FORCE GRIP");
        return 1;
    }
    /**
     * Does nothing while a heal is recorded. Otherwise it grants regeneration and absorption and
     * records a 200-tick counter matching their duration.
     */
    static void forceHeal(ServerPlayer p) {
        UUID pid = p.getUUID();
        if (ForceState.healActive.containsKey(pid)) return;
        int lvl = ForceData.of(p).powerLevel("heal");
        Util.effect(p, Util.FX_REGEN, 200, lvl >= 2 ? 3 : 2, true);
        Util.effect(p, Util.FX_ABSORPTION, 200, lvl >= 2 ? 2 : 1, false);
        ForceState.healActive.put(pid, 200);
        Util.sound(p, Util.S_ORB, 1.2f, 0.6f);
        Util.hud(p, lvl >= 2 ? "§2💚 FORCE HEAL §7[Lv.2]" : "§2💚 FORCE HEAL");
    }
    /**
     * Puts blindness and nausea on the caster and locks movement. It then records a confuse state
     * whose buff lasts 600 ticks, or 800 at level 2. A running confuse blocks a new one.
     */
    static void forceConfuse(ServerPlayer p) {
        UUID pid = p.getUUID();
        if (ForceState.confuseActive.containsKey(pid)) return;
        int lvl = ForceData.of(p).powerLevel("confuse");
        Util.effect(p, Util.FX_BLINDNESS, 60, 0, true);
        Util.effect(p, Util.FX_NAUSEA, 60, 1, false);
        lockMovement(p);
        ForceState.ConfuseState st = new ForceState.ConfuseState(); st.buffTicks = lvl >= 2 ? 800 : 600;
        ForceState.confuseActive.put(pid, st);
        Util.sound(p, Util.S_EVOKER_CAST, 0.6f, 0.7f);
        Util.hud(p, lvl >= 2 ? "§5🌀 FORCE CONFUSE §7[Lv.2]" : "§5🌀 FORCE CONFUSE");
    }
    /**
     * Switches the caster to spectator for 60 ticks, or 100 at level 2, remembering the mode to
     * return to.
     */
    static void forceMultiverse(ServerPlayer p) {
        UUID pid = p.getUUID();
        if (ForceState.multiverseActive.containsKey(pid)) return;
        int lvl = ForceData.of(p).powerLevel("multiverse");
        int dur = lvl >= 2 ? 100 : 60;
        ForceState.MultiverseState st = new ForceState.MultiverseState(); st.ticks = dur; st.prevMode = p.gameMode();
        // An already-spectating caster is recorded as survival, so the saved mode is never
        // spectator.
        if (st.prevMode == GameType.SPECTATOR) st.prevMode = GameType.SURVIVAL;
        ForceState.multiverseActive.put(pid, st);
        p.setGameMode(GameType.SPECTATOR);
        // Invisibility lasts 10 ticks longer than the recorded state.
        Util.effect(p, Util.FX_INVIS, dur + 10, 0, false);
        Util.sound(p, Util.S_PORTAL, 0.8f, 0.7f);
        Util.hud(p, lvl >= 2 ? "§3🌌 FORCE MULTIVERSE §7[Lv.2]" : "§3🌌 FORCE MULTIVERSE");
        ServerLevel level = p.level();
        for (int i = 0; i < 12; i++) { double a = i / 12.0 * Math.PI * 2; Util.particle(level, Util.P_ENDROD, p.getX() + Math.cos(a), p.getY() + 1, p.getZ() + Math.sin(a)); }
    }
    /**
     * Places a storm STORM_RANGE blocks along the look direction and 3 blocks higher.
     */
    static void forceStorm(ServerPlayer p) {
        // The cap of 2 counts storms from all players, not just this caster.
        if (ForceState.activeStorms.size() >= 2) { Util.sound(p, Util.S_WITHER_SPAWN, 0.7f, 0.6f); Util.hud(p, "§8Max 2 active storms"); return; }
        ServerLevel level = p.level(); Vec3 pos = p.position(); Vec3 vd = p.getLookAngle();
        double tx = pos.x + vd.x * ForceConstants.STORM_RANGE, ty = pos.y + vd.y * ForceConstants.STORM_RANGE + 3, tz = pos.z + vd.z * ForceConstants.STORM_RANGE;
        int lvl = ForceData.of(p).powerLevel("storm");
        // Owner and dimension id are stored with the position, because the list holds storms from
        // every player.
        ForceState.Storm s = new ForceState.Storm(); s.owner = p.getUUID(); s.dimId = level.dimension().identifier().toString();
        s.x = tx; s.y = ty; s.z = tz; s.ticksLeft = lvl >= 2 ? 240 : ForceConstants.STORM_DURATION;
        ForceState.activeStorms.add(s);
        Util.hud(p, lvl >= 2 ? "§0⛈ FORCE STORM §7[Lv.2]" : "§0⛈ FORCE STORM");
        for (int i = 0; i < 6; i++) { double a = i / 6.0 * Math.PI * 2; Util.particle(level, Util.P_ENDROD, pos.x + Math.cos(a) * 1.5, pos.y + 0.5, pos.z + Math.sin(a) * 1.5); }
    }
    /**
     * Damages each entity in the cone and buffs the caster only if some health was actually lost.
     * Returns the number of entities hit, living or not.
     */
    static int forceDrain(ServerPlayer p) {
        int lvl = ForceData.of(p).powerLevel("drain");
        int range = lvl >= 2 ? 14 : ForceConstants.DRAIN_RANGE; float dmg = lvl >= 2 ? 6f : ForceConstants.DRAIN_DAMAGE;
        ServerLevel level = p.level(); Vec3 pos = p.position();
        float totalDrained = 0; int hitCount = 0;
        for (Entity e : Util.getCone(p, range, 0.3)) {
            // Non-living entities use 20 as before and the same value as after, so they add
            // nothing to the drained total.
            float before = e instanceof LivingEntity le ? le.getHealth() : 20f;
            Util.damage(level, e, dmg);
            float after = e instanceof LivingEntity le ? le.getHealth() : before;
            // Only real health loss counts: damage taking a target from 4 to 0 adds 4, and a
            // health rise adds 0.
            totalDrained += Math.max(0, before - after); hitCount++;
            Vec3 ep = e.position();
            // Nine particles trace from the target to the caster, with t stepping 0, 0.125 and so
            // on up to 1.
            for (int i = 0; i <= 8; i++) { double t = i / 8.0; Util.particle(level, Util.P_SPELL, ep.x + (pos.x - ep.x) * t, ep.y + 1 + (pos.y - ep.y) * t, ep.z + (pos.z - ep.z) * t); }
        }
        if (totalDrained > 0) { Util.effect(p, Util.FX_REGEN, 40, 3, false); Util.effect(p, Util.FX_ABSORPTION, 200, 0, false); }
        Util.sound(p, Util.S_WITHER_AMBIENT, 0.8f, 0.6f);
        Util.hud(p, lvl >= 2 ? "§4🩸 FORCE DRAIN §7[Lv.2]" : "§4🩸 FORCE DRAIN");
        return hitCount;
    }
    static void forceAura(ServerPlayer p) {
        int lvl = ForceData.of(p).powerLevel("aura");
        ForceState.Aura a = new ForceState.Aura(); a.ticksLeft = lvl >= 2 ? 300 : ForceConstants.AURA_DURATION;
        // Replaces any aura already recorded for the caster, restarting its duration.
        ForceState.activeAuras.put(p.getUUID(), a);
        Util.sound(p, Util.S_WITHER_AMBIENT, 0.7f, 0.8f);
        Util.hud(p, lvl >= 2 ? "§8🌑 FORCE AURA §7[Lv.2] — 15s" : "§8🌑 FORCE AURA §7— 10s");
        ServerLevel level = p.level();
        for (int i = 0; i < 15; i++) { double an = i / 15.0 * Math.PI * 2; Util.particle(level, Util.P_SMOKE, p.getX() + Math.cos(an) * 2, p.getY() + 0.5 + Math.random(), p.getZ() + Math.sin(an) * 2); }
    }
    /**
     * Poisons every entity within the radius and returns the count. The two particle loops only
     * show the area.
     */
    static int forceCorruption(ServerPlayer p) {
        int lvl = ForceData.of(p).powerLevel("corruption");
        int radius = lvl >= 2 ? 5 : ForceConstants.CORRUPT_RADIUS, amp = lvl >= 2 ? 2 : ForceConstants.CORRUPT_POISON_AMP;
        ServerLevel level = p.level(); Vec3 pos = p.position();
        for (int i = 0; i < 40; i++) { double a = Math.random() * Math.PI * 2, r = Math.random() * radius; Util.particle(level, Util.P_HAPPY, pos.x + Math.cos(a) * r, pos.y + Math.random() * 2.5, pos.z + Math.sin(a) * r); }
        for (int i = 0; i < 15; i++) { double a = Math.random() * Math.PI * 2, r = Math.random() * radius; Util.particle(level, Util.P_SPELL, pos.x + Math.cos(a) * r, pos.y + 0.3 + Math.random() * 1.5, pos.z + Math.sin(a) * r); }
        int hitCount = 0;
        for (Entity e : Util.getNearby(p, radius)) { Util.effect(e, Util.FX_POISON, ForceConstants.CORRUPT_POISON_DUR, amp, true); hitCount++; }
        Util.sound(p, Util.S_WITHER_AMBIENT, 1.5f, 0.5f);
        Util.hud(p, lvl >= 2 ? "§2☣ FORCE CORRUPTION §7[Lv.2]" : "§2☣ FORCE CORRUPTION");
        return hitCount;
    }
    static void forceSpeed(ServerPlayer p) {
        int lvl = ForceData.of(p).powerLevel("speed"), dur = lvl >= 2 ? 240 : ForceConstants.SPEED_DURATION;
        Util.effect(p, Util.FX_SPEED, dur, lvl >= 2 ? 4 : ForceConstants.SPEED_AMP, false);
        Util.effect(p, Util.FX_JUMP, dur, lvl >= 2 ? 2 : ForceConstants.SPEED_JUMP_AMP, false);
        // The recorded tick counter matches the effect duration.
        ForceState.activeSpeeds.put(p.getUUID(), dur);
        ServerLevel level = p.level();
        for (int i = 0; i < 12; i++) { double a = i / 12.0 * Math.PI * 2; Util.particle(level, Util.P_ENDROD, p.getX() + Math.cos(a) * 1.2, p.getY() + 0.3, p.getZ() + Math.sin(a) * 1.2); }
        Util.sound(p, Util.S_FLAP, 1.8f, 0.4f);
        Util.hud(p, lvl >= 2 ? "§b🏃 FORCE SPEED §7[Lv.2] — 12s" : "§b🏃 FORCE SPEED §7— 8s");
    }
    /**
     * Launches the caster along the horizontal look, then grants slow falling for 80 ticks.
     */
    static void forceLeap(ServerPlayer p) {
        int lvl = ForceData.of(p).powerLevel("leap"); double power = lvl >= 2 ? 3.4 : 2.4, height = lvl >= 2 ? 1.4 : 1.15;
        Vec3 vd = p.getLookAngle();
        Util.knockback(p, vd.x, vd.z, power, height);
        Util.effect(p, Util.FX_SLOWFALL, 80, 0, false);
        Util.sound(p, Util.S_FLAP, 1.6f, 0.5f);
        Util.particle(p.level(), Util.P_EXPLOSION, p.getX(), p.getY(), p.getZ());
        Util.hud(p, lvl >= 2 ? "§b🦘 FORCE LEAP §7[Lv.2]" : "§b🦘 FORCE LEAP");
    }
    static void forceBarrier(ServerPlayer p) {
        int lvl = ForceData.of(p).powerLevel("barrier"); int dur = lvl >= 2 ? 180 : ForceConstants.BARRIER_DURATION;
        // The recorded barrier ticks match the resistance duration.
        ForceState.activeBarriers.put(p.getUUID(), dur);
        Util.effect(p, Util.FX_RESISTANCE, dur, lvl >= 2 ? 2 : 1, false);
        Util.sound(p, Util.S_BEACON_ON, 1.3f, 0.7f);
        Util.hud(p, lvl >= 2 ? "§3🛡 FORCE BARRIER §7[Lv.2] — 9s" : "§3🛡 FORCE BARRIER §8— 6s");
    }
    static void forceMindTrick(ServerPlayer p) {
        int lvl = ForceData.of(p).powerLevel("mindtrick");
        Util.effect(p, Util.FX_INVIS, lvl >= 2 ? 240 : 160, 0, false);
        Util.sound(p, Util.S_EVOKER_CAST, 1.4f, 0.5f);
        ServerLevel level = p.level();
        for (int i = 0; i < 6; i++) Util.particle(level, Util.P_SONIC, p.getX(), p.getY() + 1.2, p.getZ());
        Util.hud(p, lvl >= 2 ? "§d🧠 FORCE MIND TRICK §7[Lv.2] — 12s" : "§d🧠 FORCE MIND TRICK §8— these are not the droids... (8s)");
    }
    /**
     * Clears a fixed list of negative effects, then grants regeneration, fire resistance and
     * saturation.
     */
    static void forceSerenity(ServerPlayer p) {
        ForceState.ConfuseState cs = ForceState.confuseActive.get(p.getUUID());
        boolean confuseBuff = cs != null && cs.phase.equals("buff");
        @SuppressWarnings("unchecked")
        Holder<MobEffect>[] neg = new Holder[]{Util.FX_POISON, Util.FX_WITHER, Util.FX_WEAKNESS, Util.FX_BLINDNESS, Util.FX_NAUSEA, Util.FX_HUNGER, Util.FX_FATIGUE, Util.FX_DARKNESS, Util.FX_LEVITATION};
        for (Holder<MobEffect> fx : neg) Util.removeEffect(p, fx);
        // Slowness is kept while a confuse is in its buff phase, so serenity leaves that phase
        // alone.
        if (!confuseBuff) Util.removeEffect(p, Util.FX_SLOWNESS);
        int lvl = ForceData.of(p).powerLevel("serenity");
        Util.effect(p, Util.FX_REGEN, lvl >= 2 ? 200 : 100, lvl >= 2 ? 1 : 0, false);
        Util.effect(p, Util.FX_FIRERES, lvl >= 2 ? 200 : 100, 0, false);
        Util.effect(p, Util.FX_SATURATION, 40, 0, false);
        Util.sound(p, Util.S_ORB, 0.8f, 0.6f);
        Util.particle(p.level(), Util.P_TOTEM, p.getX(), p.getY() + 1, p.getZ());
        Util.hud(p, lvl >= 2 ? "§a☮ FORCE SERENITY §7[Lv.2] — cleansed & mending" : "§a☮ FORCE SERENITY §8— cleansed & mending");
    }
    /**
     * Leaves a named armor stand at the caster's spot and makes the caster invisible for the same
     * duration.
     */
    static void forceProjection(ServerPlayer p) {
        int lvl = ForceData.of(p).powerLevel("projection"); int dur = lvl >= 2 ? 200 : ForceConstants.PROJECTION_TICKS;
        ServerLevel level = p.level();
        ArmorStand stand = new ArmorStand(level, p.getX(), p.getY(), p.getZ());
        // The temporary tag marks the stand as spawned by a power.
        stand.addTag(TheForce.TEMP_ENTITY_TAG);
        stand.setCustomName(Component.literal(p.getName().getString()));
        stand.setCustomNameVisible(true);
        level.addFreshEntity(stand);
        ForceState.Projection pr = new ForceState.Projection(); pr.owner = p.getUUID(); pr.stand = stand; pr.ticks = dur;
        ForceState.projections.add(pr);
        Util.effect(p, Util.FX_INVIS, dur, 0, false);
        Util.sound(p, Util.S_PORTAL, 1.5f, 0.5f);
        Util.hud(p, lvl >= 2 ? "§9👥 FORCE PROJECTION §7[Lv.2] — 10s" : "§9👥 FORCE PROJECTION §8— they see what you want (6s)");
    }
    static void forceLevitate(ServerPlayer p) {
        int lvl = ForceData.of(p).powerLevel("levitate");
        Util.effect(p, Util.FX_LEVITATION, lvl >= 2 ? 80 : 60, lvl >= 2 ? 2 : 1, false);
        Util.effect(p, Util.FX_SLOWFALL, 160, 0, false);
        Util.sound(p, Util.S_BEACON_POWER, 1.8f, 0.5f);
        Util.hud(p, lvl >= 2 ? "§f🕊 FORCE LEVITATION §7[Lv.2]" : "§f🕊 FORCE LEVITATION §8— rise, then drift");
    }
    /**
     * Needs at least two history entries and returns to the oldest one.
     */
    static void forceRewind(ServerPlayer p) {
        List<ForceState.HistEntry> hist = ForceState.posHistory.get(p.getUUID());
        if (hist == null || hist.size() < 2) { Util.hud(p, "§b⏪ Nothing to rewind yet"); return; }
        ForceState.HistEntry past = hist.get(0);
        ServerLevel level = p.level();
        Util.particle(level, Util.P_REVERSE_PORTAL, p.getX(), p.getY() + 1, p.getZ());
        // Position is restored only within the same dimension, but health may still be restored
        // across dimensions.
        if (past.dimId.equals(level.dimension().identifier().toString()))
            p.teleportTo(past.pos.x, past.pos.y, past.pos.z);
        // Health only goes up, capped at max health: a past value of 18 with current 10 and max 20
        // gives 18.
        if (past.hp > p.getHealth()) p.setHealth(Math.min(p.getMaxHealth(), past.hp));
        Util.sound(p, Util.S_PORTAL, 0.7f, 0.7f);
        // History is replaced with an empty list, so an immediate second rewind reports nothing to
        // rewind.
        ForceState.posHistory.put(p.getUUID(), new ArrayList<>());
        int lvl = ForceData.of(p).powerLevel("rewind");
        if (lvl >= 2) Util.effect(p, Util.FX_RESISTANCE, 60, 1, false);
        Util.hud(p, lvl >= 2 ? "§b⏪ FORCE REWIND §7[Lv.2] — reset + shielded" : "§b⏪ FORCE REWIND §8— 5 seconds into the past");
    }
    /**
     * Teleports behind the looked-at target, or forward if there is none. Returns 1 only when a
     * target was used.
     */
    static int forceShadowStep(ServerPlayer p) {
        int lvl = ForceData.of(p).powerLevel("shadowstep"), range = lvl >= 2 ? 20 : ForceConstants.SHADOWSTEP_RANGE;
        Entity t = Util.getLookTarget(p, range);
        Vec3 dest; int hit = 0;
        // Subtracting the target's look vector puts the point 1.6 blocks behind it horizontally,
        // at its feet height.
        if (t != null) { Vec3 back = t.getLookAngle(); dest = new Vec3(t.getX() - back.x * 1.6, t.getY(), t.getZ() - back.z * 1.6); hit = 1; }
        else { Vec3 vd = p.getLookAngle(); dest = new Vec3(p.getX() + vd.x * 8, p.getY() + Math.max(0, vd.y * 4), p.getZ() + vd.z * 8); }
        ServerLevel level = p.level();
        // Each check that finds the feet or head block not air moves the point halfway back toward
        // the caster, at most four times. A point 8 blocks out becomes 4, then 2, 1 and 0.5.
        for (int i = 0; i < 4; i++) {
            BlockPos bp = BlockPos.containing(dest);
            if (level.getBlockState(bp).isAir() && level.getBlockState(bp.above()).isAir()) break;
            dest = new Vec3((dest.x + p.getX()) / 2, (dest.y + p.getY()) / 2, (dest.z + p.getZ()) / 2);
        }
        Util.particle(level, Util.P_REVERSE_PORTAL, p.getX(), p.getY() + 1, p.getZ());
        p.teleportTo(dest.x, dest.y, dest.z);
        Util.particle(level, Util.P_REVERSE_PORTAL, dest.x, dest.y + 1, dest.z);
        Util.sound(p, Util.S_PORTAL, 1.1f, 0.7f);
        if (lvl >= 2 && hit > 0) Util.effect(p, Util.FX_STRENGTH, 40, 0, false);
        Util.hud(p, lvl >= 2
                ? (hit > 0 ? "§8👣 FORCE SHADOW STEP §7[Lv.2] — behind them" : "§8👣 FORCE SHADOW STEP §7[Lv.2]")
                : (hit > 0 ? "§8👣 FORCE SHADOW STEP §8— behind them" : "§8👣 FORCE SHADOW STEP"));
        return hit;
    }
    /**
     * Records a crush on the looked-at target with its duration and the caster's level. A new
     * crush replaces this caster's earlier one.
     */
    static int forceCrush(ServerPlayer p) {
        int lvl = ForceData.of(p).powerLevel("crush"), range = lvl >= 2 ? 16 : 12;
        Entity t = Util.getLookTarget(p, range);
        if (t == null) { Util.hud(p, "§4🤜 FORCE CRUSH §8— no target in sight"); return 0; }
        ForceState.Crush c = new ForceState.Crush(); c.ent = t; c.ticks = lvl >= 2 ? 80 : ForceConstants.CRUSH_TICKS; c.lvl = lvl;
        ForceState.crushTargets.put(p.getUUID(), c);
        Util.sound(p, Util.S_HEARTBEAT, 0.8f, 0.8f);
        Util.hud(p, lvl >= 2 ? "§4🤜 FORCE CRUSH §7[Lv.2] — crushing... (4s)" : "§4🤜 FORCE CRUSH §8— crushing... (3s)");
        return 1;
    }
    /**
     * Adds a well range blocks along the horizontal look, at the caster's height, and stores the
     * level with it.
     */
    static void forceGravityWell(ServerPlayer p) {
        int lvl = ForceData.of(p).powerLevel("gravitywell"), range = lvl >= 2 ? 10 : ForceConstants.GRAVITY_RANGE;
        Vec3 vd = p.getLookAngle();
        ForceState.Well w = new ForceState.Well(); w.dimId = p.level().dimension().identifier().toString();
        w.x = p.getX() + vd.x * range; w.y = p.getY(); w.z = p.getZ() + vd.z * range; w.lvl = lvl;
        ForceState.gravityWells.add(w);
        Util.sound(p, Util.S_BEACON_OFF, 0.5f, 0.7f);
        Util.hud(p, lvl >= 2 ? "§5🕳 FORCE GRAVITY WELL §7[Lv.2]" : "§5🕳 FORCE GRAVITY WELL §8— rise... then fall");
    }
    /**
     * Swaps positions with the looked-at target and returns 1, or returns 0 with a notice when
     * none is in sight.
     */
    static int forceSwap(ServerPlayer p) {
        int lvl = ForceData.of(p).powerLevel("swap"), range = lvl >= 2 ? 22 : ForceConstants.SWAP_RANGE;
        Entity t = Util.getLookTarget(p, range);
        if (t == null) { Util.hud(p, "§8🔁 FORCE SWAP §8— no target in sight"); return 0; }
        ServerLevel level = p.level();
        // Both positions are read before either teleport, so the target lands on the caster's
        // original spot.
        Vec3 my = p.position(), tl = t.position();
        Util.particle(level, Util.P_REVERSE_PORTAL, my.x, my.y + 1, my.z);
        Util.particle(level, Util.P_REVERSE_PORTAL, tl.x, tl.y + 1, tl.z);
        p.teleportTo(tl.x, tl.y, tl.z);
        t.teleportTo(my.x, my.y, my.z);
        // Level 2 adds nausea and slowness to the target after it has moved.
        if (lvl >= 2) { Util.effect(t, Util.FX_NAUSEA, 60, 0, false); Util.effect(t, Util.FX_SLOWNESS, 40, 1, false); }
        Util.sound(p, Util.S_PORTAL, 1.0f, 0.7f);
        Util.hud(p, lvl >= 2 ? "§8🔁 FORCE SWAP §7[Lv.2] — confusion is a weapon" : "§8🔁 FORCE SWAP §8— confusion is a weapon");
        return 1;
    }
    /**
     * Freezes every nearby entity with maximum-amplifier slowness for 40 ticks, or 60 at level 2,
     * and returns the count.
     */
    static int forceStop(ServerPlayer p) {
        int lvl = ForceData.of(p).powerLevel("stop"), range = lvl >= 2 ? 11 : 8, freeze = lvl >= 2 ? 60 : 40;
        ServerLevel level = p.level(); int hitCount = 0;
        for (Entity e : Util.getNearby(p, range)) {
            Util.effect(e, Util.FX_SLOWNESS, freeze, 255, false);
            // Players also get jump boost at amplifier 128 for the same time.
            if (e instanceof ServerPlayer sp) Util.effect(sp, Util.FX_JUMP, freeze, 128, false);
            Util.particle(level, Util.P_ENDROD, e.getX(), e.getY() + 1, e.getZ());
            hitCount++;
        }
        Util.sound(p, Util.S_SONIC_BOOM, 1.6f, 0.5f);
        Util.hud(p, lvl >= 2 ? "§f🛑 FORCE STOP §7[Lv.2]" : "§f🛑 FORCE STOP");
        // A 12-point ring at radius 4 marks the caster.
        for (int i = 0; i < 12; i++) { double a = i / 12.0 * Math.PI * 2; Util.particle(level, Util.P_ENDROD, p.getX() + Math.cos(a) * 4, p.getY() + 1, p.getZ() + Math.sin(a) * 4); }
        return hitCount;
    }
    /**
     * Grants night vision and speed and marks nearby entities with particles.
     */
    static void forceSight(ServerPlayer p) {
        int lvl = ForceData.of(p).powerLevel("sight");
        Util.effect(p, Util.FX_NIGHTVISION, lvl >= 2 ? 400 : 200, 0, false);
        Util.effect(p, Util.FX_SPEED, 100, 1, false);
        int scanRange = lvl >= 2 ? 45 : 30;
        ServerLevel level = p.level(); Vec3 pos = p.position();
        for (Entity e : Util.getNearby(p, scanRange)) {
            Vec3 ep = e.position();
            // Each entity gets a 3-particle column and an 8-point ring of radius 0.5, one block
            // up.
            for (int dy = 0; dy < 3; dy++) Util.particle(level, Util.P_ENDROD, ep.x, ep.y + dy, ep.z);
            for (int i = 0; i < 8; i++) { double a = i / 8.0 * Math.PI * 2; Util.particle(level, Util.P_ENDROD, ep.x + Math.cos(a) * 0.5, ep.y + 1, ep.z + Math.sin(a) * 0.5); }
        }
        // Five rings at radius 2, 4, 6, 8 and 10 with 20 points each, 100 particles in all.
        for (int r = 2; r <= 10; r += 2) for (int i = 0; i < 20; i++) {
            double a = i / 20.0 * Math.PI * 2; Util.particle(level, Util.P_ENDROD, pos.x + Math.cos(a) * r, pos.y + 0.5, pos.z + Math.sin(a) * r);
        }
        Util.sound(p, Util.S_ORB, 1.8f, 0.4f);
        Util.hud(p, lvl >= 2 ? "§6👁 FORCE SIGHT §7[Lv.2]" : "§6👁 FORCE SIGHT");
    }
    /**
     * Locks the caster and launches invisible armor stands forward as rocks, 4 of them or 5 at
     * level 2. Each rock is recorded with its owner.
     */
    static void forceThrow(ServerPlayer p) {
        int lvl = ForceData.of(p).powerLevel("throw");
        lockMovement(p);
        // This 40-tick slowness outlasts the 25-tick one from lockMovement.
        Util.effect(p, Util.FX_SLOWNESS, 40, 255, false);
        Util.sound(p, Util.S_EXPLODE, 0.8f, 0.5f);
        Util.hud(p, lvl >= 2 ? "§8🪨 FORCE THROW §7[Lv.2]" : "§8🪨 FORCE THROW");
        ServerLevel level = p.level(); Vec3 pos = p.position(); Vec3 vd = p.getLookAngle();
        // (-vd.z, vd.x) is perpendicular to the horizontal look, so the offsets spread rocks
        // sideways at 1.2 and 0.4 blocks on each side. Level 2 adds a centre rock.
        double[][] offsets = lvl >= 2 ? new double[][]{
            {-vd.z * 1.2, vd.x * 1.2}, {vd.z * 1.2, -vd.x * 1.2},
            {-vd.z * 0.4, vd.x * 0.4}, {vd.z * 0.4, -vd.x * 0.4},
            {0, 0}
        } : new double[][]{
            {-vd.z * 1.2, vd.x * 1.2}, {vd.z * 1.2, -vd.x * 1.2},
            {-vd.z * 0.4, vd.x * 0.4}, {vd.z * 0.4, -vd.x * 0.4}
        };
        for (double[] off : offsets) {
            // Each rock starts 3 blocks behind the caster and one block up.
            double sx = pos.x - vd.x * 3 + off[0], sy = pos.y + 1, sz = pos.z - vd.z * 3 + off[1];
            ArmorStand rock = new ArmorStand(level, sx, sy, sz);
            rock.addTag(TheForce.TEMP_ENTITY_TAG);
            rock.setInvisible(true);
            level.addFreshEntity(rock);
            Util.particle(level, Util.P_ENDROD, sx, sy + 0.3, sz);
            Util.particle(level, Util.P_ENDROD, sx, sy + 0.7, sz);
            // Velocity is 1.5 times the look vector, plus 0.15 upward.
            rock.setDeltaMovement(vd.x * 1.5, vd.y * 1.5 + 0.15, vd.z * 1.5);
            // Flags the entity so the new velocity is sent to clients.
            rock.hurtMarked = true;
            ForceState.Rock r = new ForceState.Rock(); r.entity = rock; r.owner = p.getUUID();
            ForceState.forceRocks.add(r);
        }
    }
    /**
     * Fires only with a full charge and returns false otherwise.
     */
    public static boolean forceUltimate(ServerPlayer p) {
        ForceData.PlayerData d = ForceData.of(p);
        if (d.ulti < ForceConstants.ULTI_MAX) { Util.hud(p, "§8⚡ Ultimate not ready §7" + d.ulti + "§8/20"); return false; }
        // Charge is spent and saved before any effect is applied.
        d.ulti = 0; ForceData.markDirty();
        ServerLevel level = p.level(); Vec3 pos = p.position();
        ForceState.Ulti u = new ForceState.Ulti(); u.owner = p.getUUID(); u.dimId = level.dimension().identifier().toString();
        u.x = pos.x; u.y = pos.y; u.z = pos.z;
        // Each entity within ULTI_RADIUS is lifted straight up, given levitation and kept in the
        // ultimate's target list.
        for (Entity e : Util.getNearby(p, ForceConstants.ULTI_RADIUS)) {
            u.targets.add(e);
            Util.knockback(e, 0, 0, 0, 0.85);
            Util.effect(e, Util.FX_LEVITATION, ForceConstants.ULTI_HOLD_TICKS, 0, false);
        }
        ForceState.activeUltis.add(u);
        Util.sound(p, Util.S_SONIC_BOOM, 0.55f, 1.0f);
        Util.soundAt(level, pos.x, pos.y, pos.z, Util.S_WITHER_SPAWN, 0.9f, 0.7f);
        Util.soundAt(level, pos.x, pos.y, pos.z, Util.S_BEACON_ON, 0.5f, 1.0f);
        // 32 particles mark a ring of radius 10 around the caster.
        for (int i = 0; i < 32; i++) { double a = i / 32.0 * Math.PI * 2; Util.particle(level, Util.P_ENDROD, pos.x + Math.cos(a) * 10, pos.y + 0.4, pos.z + Math.sin(a) * 10); }
        Util.particle(level, Util.P_EXPLOSION, pos.x, pos.y, pos.z);
        Util.hud(p, "§6§l⚡ FORCE ULTIMATE §r§7— " + u.targets.size() + " caught");
        return true;
    }
}
