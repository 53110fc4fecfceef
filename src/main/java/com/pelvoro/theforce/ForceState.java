/*
 * Holds the server's runtime-only power state in static, mutable collections backed by HashMap,
 * HashSet and ArrayList. Per-player maps and sets are keyed by player UUID, and global lists hold
 * in-flight objects such as bolts, rocks, storms, wells and ultimates. The nested classes are
 * plain public-field holders whose initializers set the starting counters, so code that creates
 * one fills in only owner and position data. Other code reads and mutates these collections
 * directly, while clearPlayer drops a player's per-player entries and the global objects they own,
 * discarding any armor stands they left in the world.
 */
package com.pelvoro.theforce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * All non-persistent server state (per-player power state plus active world
 * entities: bolts, rocks, storms, wells, auras, ultimates). These are kept in
 * in-memory maps and reset on restart. Persistent progression lives in {@link ForceData}.
 */
public final class ForceState {
    /**
     * Never instantiated; every member is static.
     */
    private ForceState() {}

    // ---- nested containers ----

    public static final class ChokeTarget { public Entity entity; public int ticks; public int damageTicks; }
    /**
     * Starts in the "stun" phase with its counters already set, so a new instance needs no setup.
     */
    public static final class ConfuseState { public String phase = "stun"; public int ticks = 60; public int buffTicks = 600; }
    /**
     * A bolt carries its dimension as a string id beside the position, because a Vec3 holds no
     * world of its own.
     */
    public static final class Bolt { public Vec3 pos; public Vec3 dir; public int ticks; public UUID owner; public String dimId; public float dmg; public boolean rapid; }
    public static final class BurstJob { public UUID pid; public String gunId; public int left; public int delay; }
    /**
     * The owner must be non-null, because clearPlayer compares it with equals and discards the
     * stand of each matching rock.
     */
    public static final class Rock { public ArmorStand entity; public UUID owner; public int ticks = 80; public int safetyTicks = 25; public Vec3 prevPos; }
    /**
     * A storm is stored as raw coordinates plus a dimension id rather than an entity, and
     * nextStrike starts at the configured strike interval.
     */
    public static final class Storm { public UUID owner; public String dimId; public double x, y, z; public int ticksLeft; public int nextStrike = ForceConstants.STORM_STRIKE_INT; }
    public static final class Aura { public int ticksLeft; public int nextTick = ForceConstants.AURA_TICK_INT; }
    public static final class Projection { public UUID owner; public ArmorStand stand; public int ticks; }
    public static final class Well { public String dimId; public double x, y, z; public int ticks = 24; public int lvl = 1; public String phase = "lift"; }
    /**
     * Each Ulti gets its own targets list from the initializer, so instances never share one.
     */
    public static final class Ulti { public UUID owner; public String dimId; public double x, y, z; public int ticks = ForceConstants.ULTI_HOLD_TICKS; public int nextDmg = 20; public boolean slamWarned = false; public List<Entity> targets = new ArrayList<>(); }
    public static final class Crush { public Entity ent; public int ticks; public int lvl; }
    public static final class Gesture { public int stage; public int timer; public String prevPower; }
    public static final class HistEntry { public Vec3 pos; public String dimId; public float hp; }
    public static final class HudMsg { public String text; public int ticks = 40; }
    public static final class RapidHit { public float lastAmount; public long tick; }
    public static final class MultiverseState { public int ticks; public GameType prevMode; }

    // ---- per-player maps (keyed by UUID) ----

    public static final Map<UUID, Entity> gripTargets = new HashMap<>();
    /**
     * A list per player lets one player hold several choke targets at once.
     */
    public static final Map<UUID, List<ChokeTarget>> chokeTargets = new HashMap<>();
    public static final Map<UUID, Integer> lightningHeld = new HashMap<>();
    public static final Map<UUID, Long> lastUseTime = new HashMap<>();
    public static final Map<UUID, Integer> spinActive = new HashMap<>();
    public static final Map<UUID, Integer> healActive = new HashMap<>();
    public static final Map<UUID, ConfuseState> confuseActive = new HashMap<>();
    /**
     * Membership alone marks a player, with no value attached.
     */
    public static final Set<UUID> movementLocked = new HashSet<>();
    public static final Map<UUID, MultiverseState> multiverseActive = new HashMap<>();
    public static final Map<UUID, Integer> cooldownActive = new HashMap<>();
    public static final Map<UUID, Integer> lowHealthRegen = new HashMap<>();
    public static final Map<UUID, Aura> activeAuras = new HashMap<>();
    public static final Map<UUID, Integer> activeSpeeds = new HashMap<>();
    public static final Map<UUID, Integer> cycleCooldown = new HashMap<>();
    public static final Map<UUID, Integer> activeBarriers = new HashMap<>();
    public static final Map<UUID, Crush> crushTargets = new HashMap<>();
    public static final Map<UUID, List<HistEntry>> posHistory = new HashMap<>();
    public static final Set<UUID> scopedPlayers = new HashSet<>();
    public static final Map<UUID, Gesture> ultiGesture = new HashMap<>();
    public static final Map<UUID, Boolean> lastSneak = new HashMap<>();
    public static final Map<UUID, Boolean> lastOnGround = new HashMap<>();
    public static final Map<UUID, Float> blasterHeat = new HashMap<>();
    public static final Map<UUID, Integer> blasterVent = new HashMap<>();
    public static final Map<UUID, HudMsg> hudMsg = new HashMap<>();
    public static final Map<UUID, Integer> feelTick = new HashMap<>();

    // ---- globals ----

    public static final List<Bolt> laserBolts = new ArrayList<>();
    /**
     * These global lists are not keyed by player. clearPlayer removes bursts, ultimates, storms,
     * projections and rocks by their owner field, and leaves bolts and wells in place.
     */
    public static final List<BurstJob> burstQueue = new ArrayList<>();
    public static final List<Rock> forceRocks = new ArrayList<>();
    public static final List<Storm> activeStorms = new ArrayList<>();
    public static final List<Projection> projections = new ArrayList<>();
    public static final List<Well> gravityWells = new ArrayList<>();
    public static final List<Ulti> activeUltis = new ArrayList<>();

    /**
     * Kept outside the per-player block and not touched by clearPlayer, so its entries remain
     * after a player is cleared.
     */
    public static final Map<UUID, RapidHit> rapidHits = new HashMap<>();

    /** Clear all state owned by the given player. */
    public static void clearPlayer(UUID id) {
        // Removes the player's key from each per-player map and set declared above. Removing an
        // absent key does nothing, so calling this twice is harmless.
        gripTargets.remove(id); chokeTargets.remove(id); lightningHeld.remove(id);
        lastUseTime.remove(id); spinActive.remove(id); healActive.remove(id);
        confuseActive.remove(id); movementLocked.remove(id); multiverseActive.remove(id);
        cooldownActive.remove(id); lowHealthRegen.remove(id); activeAuras.remove(id);
        activeSpeeds.remove(id); cycleCooldown.remove(id); activeBarriers.remove(id);
        crushTargets.remove(id); posHistory.remove(id); scopedPlayers.remove(id);
        ultiGesture.remove(id); lastSneak.remove(id); lastOnGround.remove(id);
        blasterHeat.remove(id); blasterVent.remove(id); hudMsg.remove(id); feelTick.remove(id);
        // Global entries are matched by calling equals on the stored id, so pid and owner must be
        // non-null on every queued entry or these calls throw.
        burstQueue.removeIf(b -> b.pid.equals(id));
        activeUltis.removeIf(u -> u.owner.equals(id));
        activeStorms.removeIf(s -> s.owner.equals(id));
        // Projection stands and rocks are discarded from the world before their record is removed,
        // so no armor stand stays behind without a record. A null entity is simply dropped.
        projections.removeIf(pr -> { if (pr.owner.equals(id)) { if (pr.stand != null) pr.stand.discard(); return true; } return false; });
        forceRocks.removeIf(r -> { if (r.owner.equals(id)) { if (r.entity != null) r.entity.discard(); return true; } return false; });
    }
}
