/*
 * Holds the mod's fixed tuning numbers, power id lists, display text tables and gun stats as
 * static constants. Every map goes through nullSafe, so each lookup table is fixed at class load.
 * Power ids are plain strings shared between the lists and the maps. POWER_LABELS and POWER_DESCS
 * also hold a "feel" entry that no power list contains.
 */
package com.pelvoro.theforce;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Tüm denge değerleri, güç tabloları ve sabit listeler tek yerde. */
public final class ForceConstants {
    private ForceConstants() {}

    /** Değiştirilemez kopya; Map.of'un aksine null anahtarla get() hata vermez. */
    private static <K, V> Map<K, V> nullSafe(Map<K, V> m) {
        // The HashMap copy is made once at class initialisation. The unmodifiable wrapper rejects
        // writes, and iteration follows HashMap order rather than declaration order.
        return Collections.unmodifiableMap(new HashMap<>(m));
    }

    // --- Menzil / süre sabitleri ---
    public static final int PUSH_RANGE = 10;
    /**
     * PUSH_RANGE, PULL_RANGE and CHOKE_RANGE are repeated as literal text in POWER_DESCS ("10
     * blocks", "15 blocks", "16 blocks"); that text does not follow changes here.
     */
    public static final int PULL_RANGE = 15;
    public static final int CHOKE_RANGE = 16;
    public static final int GRIP_RANGE = 14;
    public static final int LIGHTNING_RANGE = 15;
    /**
     * Durations in this class are tick counts at 20 per second, as 60 = 3 s shows.
     */
    public static final int LIGHTNING_TICKS = 60;      // 3 saniye
    public static final int CHOKE_DURATION = 100;
    public static final float CHOKE_DAMAGE = 1.0f;     // 0.5 kalp
    public static final float LIGHTNING_DMG = 2.0f;    // 1 kalp
    /**
     * spawnBolt copies this into each bolt's remaining ticks.
     */
    public static final int LASER_LIFETIME = 200;

    public static final int STORM_RANGE = 20;
    public static final int STORM_RADIUS = 5;
    /**
     * The storm description "20m · 8sec" mirrors STORM_RANGE and this value: 160 / 20 = 8 s.
     */
    public static final int STORM_DURATION = 160;      // 8 saniye
    /**
     * 160 / 20 = 8 intervals fit in one storm duration.
     */
    public static final int STORM_STRIKE_INT = 20;     // 1 saniyede bir hasar hesaplanır
    public static final float STORM_DAMAGE = 4.0f;

    /**
     * Matches the "10m" in the drain description.
     */
    public static final int DRAIN_RANGE = 10;
    public static final float DRAIN_DAMAGE = 4.0f;
    public static final float DRAIN_HEAL_MULT = 0.5f;

    public static final int AURA_DURATION = 200;       // 10 saniye
    public static final int AURA_TICK_INT = 20;        // 1 saniyede bir hasar hesaplanır
    /**
     * The radius applies in each direction around the centre.
     */
    public static final double AURA_RADIUS = 2.5;      // 5x5x5 küp
    public static final float AURA_DAMAGE = 2.0f;

    /**
     * Three blocks each way matches the "6x6 area" text for corruption.
     */
    public static final int CORRUPT_RADIUS = 3;
    public static final int CORRUPT_POISON_DUR = 100;  // 5 saniye
    /**
     * Minecraft effect amplifiers are zero-based, so amplifier 1 is level II and SPEED_AMP 3 is
     * level IV.
     */
    public static final int CORRUPT_POISON_AMP = 1;    // Poison II

    /**
     * 160 ticks gives the "8sec" shown for speed.
     */
    public static final int SPEED_DURATION = 160;      // 8 saniye
    public static final int SPEED_AMP = 3;             // Speed IV
    public static final int SPEED_JUMP_AMP = 1;        // Jump II

    public static final int ULTI_MAX = 20;
    public static final int ULTI_RADIUS = 10;
    public static final int ULTI_LIFT = 2;
    /**
     * 100 ticks is the 5 seconds noted beside it.
     */
    public static final int ULTI_HOLD_TICKS = 100;     // 5sn havada
    public static final float ULTI_TICK_DMG = 2.0f;
    public static final float ULTI_SLAM_DMG = 4.0f;    // 2 kalp
    public static final int ULTI_SLAM_ANIM_LEAD = 12;

    /**
     * BARRIER_DURATION and PROJECTION_TICKS (120 = 6 s) and CRUSH_TICKS (60 = 3 s) match the times
     * written in their POWER_DESCS entries.
     */
    public static final int BARRIER_DURATION = 120;    // 6 saniye
    public static final int PROJECTION_TICKS = 120;
    public static final int CRUSH_TICKS = 60;
    public static final int SHADOWSTEP_RANGE = 14;
    public static final int SWAP_RANGE = 16;
    public static final int GRAVITY_RANGE = 7;

    // --- XP / seviye ---
    public static final int[] LEVEL_THRESHOLDS = {100, 250, 500};
    /** Bir gücü bu kadar kullanınca güç seviyesi 2 olur. */
    public static final int POWER_MASTERY_THRESHOLD = 50;

    /**
     * The holocron distances bound a band from 30 to 70. The spawn chance is a fraction (0.65),
     * and the interval constant is named in seconds rather than ticks.
     */
    public static final int HOLOCRON_MIN_DIST = 30;
    public static final int HOLOCRON_MAX_DIST = 70;
    public static final int HOLOCRON_MAX_RETRIES = 3;
    public static final double HOLOCRON_SPAWN_CHANCE = 0.65;
    public static final int HOLOCRON_SPAWN_SECONDS = 45;

    /**
     * Each track has four names, one more than LEVEL_THRESHOLDS has cut points. The three cut
     * points at 100, 250 and 500 split XP into four bands. Names carry § colour codes, and the top
     * rank adds §l bold. LEVEL_EFFECT_TABLE likewise has four rows per track, with row 0 empty.
     */
    public static final Map<String, String[]> RANK_NAMES = nullSafe(Map.of(
            "force", new String[]{"§7Force Sensitive", "§eForce Adept", "§6Force Master", "§c§lGrand Master"},
            "light", new String[]{"§7Youngling", "§bPadawan", "§3Jedi Knight", "§9§lJedi Master"},
            "dark", new String[]{"§7Acolyte", "§cSith Apprentice", "§4Sith Lord", "§0§lDark Lord"}
    ));

    /** Seviye efektleri: [seviye][efektIndex][0=id,1=amp]. */
    public static final Map<String, int[][][]> LEVEL_EFFECT_TABLE = nullSafe(Map.of(
            "light", new int[][][]{{}, {{0, 0}}, {{0, 1}}, {{0, 1}, {1, 0}}},
            "dark", new int[][][]{{}, {{2, 0}}, {{2, 1}}, {{2, 1}, {3, 0}}},
            "force", new int[][][]{{}, {{4, 0}}, {{4, 1}}, {{4, 1}, {5, 0}}}
    ));

    /**
     * Fourteen light-side ids.
     */
    public static final List<String> LIGHT_POWERS = List.of(
            "push", "pull", "heal", "sight", "multiverse", "stop",
            "speed", "leap", "barrier", "mindtrick", "serenity",
            "projection", "levitate", "rewind"
    );
    /**
     * Thirteen dark-side ids; none overlap the light list.
     */
    public static final List<String> DARK_POWERS = List.of(
            "grip", "choke", "lightning", "confuse", "throw",
            "storm", "drain", "aura", "corruption",
            "shadowstep", "crush", "gravitywell", "swap"
    );
    /**
     * Both starters are light powers. ForceData seeds every new record with them and re-adds them
     * on load.
     */
    public static final List<String> STARTER_POWERS = List.of("push", "pull");
    /**
     * The union of the light and dark lists (14 + 13 = 27 ids), in a different order.
     */
    public static final List<String> ALL_POWERS = List.of(
            "push", "pull", "leap", "speed", "levitate",
            "heal", "serenity", "barrier", "sight", "mindtrick", "projection", "rewind", "multiverse", "stop",
            "confuse", "grip", "choke", "crush", "lightning", "throw", "storm", "drain", "aura", "corruption",
            "shadowstep", "swap", "gravitywell"
    );

    /**
     * Holds 28 entries: all 27 power ids plus "feel".
     */
    public static final Map<String, String> POWER_LABELS = nullSafe(Map.ofEntries(
            Map.entry("grip", "§c⚡ Force Grip"),
            Map.entry("push", "§a💨 Force Push"),
            Map.entry("pull", "§b🌀 Force Pull"),
            Map.entry("choke", "§d✋ Force Choke"),
            Map.entry("lightning", "§e⚡ Force Lightning"),
            Map.entry("heal", "§2💚 Force Heal"),
            Map.entry("confuse", "§5🌀 Force Confuse"),
            Map.entry("sight", "§6👁 Force Sight"),
            Map.entry("throw", "§8🪨 Force Throw"),
            Map.entry("multiverse", "§3🌌 Force Multiverse"),
            Map.entry("stop", "§f🛑 Force Stop"),
            Map.entry("storm", "§0⛈ Force Storm"),
            Map.entry("drain", "§4🩸 Force Drain"),
            Map.entry("aura", "§8🌑 Force Aura"),
            Map.entry("corruption", "§2☣ Force Corruption"),
            Map.entry("speed", "§b🏃 Force Speed"),
            Map.entry("leap", "§b🦘 Force Leap"),
            Map.entry("barrier", "§3🛡 Force Barrier"),
            Map.entry("mindtrick", "§d🧠 Force Mind Trick"),
            Map.entry("serenity", "§a☮ Force Serenity"),
            Map.entry("projection", "§9👥 Force Projection"),
            Map.entry("levitate", "§f🕊 Force Levitation"),
            Map.entry("rewind", "§b⏪ Force Rewind"),
            Map.entry("shadowstep", "§8👣 Force Shadow Step"),
            Map.entry("crush", "§4🤜 Force Crush"),
            Map.entry("gravitywell", "§5🕳 Force Gravity Well"),
            Map.entry("swap", "§8🔁 Force Swap"),
            Map.entry("feel", "§6✦ Feel The Force")
    ));

    /**
     * Holds the same 28 keys as POWER_LABELS. Numbers in the text are literals, so they must be
     * edited by hand when the constants above change.
     */
    public static final Map<String, String> POWER_DESCS = nullSafe(Map.ofEntries(
            Map.entry("grip", "§7Levitate & direct"),
            Map.entry("push", "§710 blocks — push"),
            Map.entry("pull", "§715 blocks — pull"),
            Map.entry("choke", "§716 blocks — choke"),
            Map.entry("lightning", "§715 blocks · 3sec"),
            Map.entry("heal", "§710sec Regeneration 3"),
            Map.entry("confuse", "§73sec stun → 30sec buff"),
            Map.entry("sight", "§710sec night vision"),
            Map.entry("throw", "§7Throw 4 rocks · 2 hearts"),
            Map.entry("multiverse", "§73sec spectator mode"),
            Map.entry("stop", "§78 blocks — freeze targets"),
            Map.entry("storm", "§720m · 8sec dark cloud"),
            Map.entry("drain", "§710m · siphon life"),
            Map.entry("aura", "§75x5x5 death cloak · 10sec"),
            Map.entry("corruption", "§76x6 area · Poison II · 5sec"),
            Map.entry("speed", "§78sec Speed IV + Jump"),
            Map.entry("leap", "§7Dash jump + soft landing"),
            Map.entry("barrier", "§7Repulsion bubble · 6sec"),
            Map.entry("mindtrick", "§7Unseen · 8sec"),
            Map.entry("serenity", "§7Cleanse all + regen"),
            Map.entry("projection", "§7Decoy + vanish · 6sec"),
            Map.entry("levitate", "§7Rise, then drift down"),
            Map.entry("rewind", "§7Return 5sec into the past"),
            Map.entry("shadowstep", "§7Teleport behind target"),
            Map.entry("crush", "§7Hold 3sec, then burst"),
            Map.entry("gravitywell", "§7Lift zone, then slam"),
            Map.entry("swap", "§7Swap places with target"),
            Map.entry("feel", "§7Passive: slow fall, speed, jump, regen")
    ));

    /**
     * In BlasterSystem, damage and rapid go onto each bolt and speed scales its direction. Heat ×
     * burst is added per trigger, and vent is stored as the lockout once heat reaches 100. burst
     * and burstDelay build the BurstJob, spread jitters each axis, and scope picks the firing
     * sound.
     */
    public record Gun(String name, float damage, boolean rapid, double speed, float heat, float cool, int vent, int burst, int burstDelay, double spread, boolean scope) {}

    /**
     * Starting from zero heat, the DLT-19x vents on its third shot (3 × 34 = 102), the E-11 on its
     * third trigger (3 × 40 = 120), and the DL-44 on its eighth shot. Names begin with a colour
     * code and a space, which heatHud prints right after the gun symbol.
     */
    public static final Map<String, Gun> GUNS = nullSafe(Map.of(
            "blaster",       new Gun("§c DL-44",  6f, false, 2.5, 14f, 1.2f, 60, 1, 0, 0.0, false),
            "blaster_e11",   new Gun("§7 E-11",   2f, true,  3.0, 8f,  1.4f, 60, 5, 2, 0.035, false),
            "blaster_dlt19x", new Gun("§b DLT-19x", 12f, false, 4.5, 34f, 1.0f, 80, 1, 0, 0.0, true)
    ));

    /**
     * Maps a lightsaber item id to the § colour prefix for that blade.
     */
    public static final Map<String, String> SABER_COL = nullSafe(Map.of(
            "lightsaber_red", "§c", "lightsaber_blue", "§b", "lightsaber_green", "§a",
            "lightsaber_yellow", "§e", "lightsaber_purple", "§d"
    ));
}
