/*
 * Keeps per-player progress in a static UUID-keyed map and persists it as pretty-printed JSON in
 * data/theforce_players.json under the world folder. load must run first: it sets the path,
 * replaces the map and repairs each stored record, and until then save writes nothing. markDirty
 * flags changes so that saveIfDirty writes only when needed. of creates a default record on first
 * access without flagging it.
 */
package com.pelvoro.theforce;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/** Oyuncu başına kilidi açık güçler, XP ve kullanım sayıları; dünyaya json olarak kaydedilir. */
public final class ForceData {

    public static final class PlayerData {
        /**
         * Gson builds records through the default constructor, so fields absent from the JSON keep
         * these initial values.
         */
        public Set<String> unlocked = new HashSet<>(ForceConstants.STARTER_POWERS);
        public Map<String, Integer> xp = new HashMap<>();
        public Map<String, Integer> uses = new HashMap<>();
        public int ulti = 0;
        /** 3 hızlı yuva; null=boş. */
        public List<String> quickSlots = new ArrayList<>(Arrays.asList(null, null, null));
        public boolean reloadEnabled = true;
        public int reloadSeconds = 3;
        public boolean feelOn = false;
        public String selectedPower = null;
        public boolean welcomed = false;

        public int getXP(String track) { return xp.getOrDefault(track, 0); }
        public int getUses(String power) { return uses.getOrDefault(power, 0); }
        /**
         * Returns 2 from 50 uses on and 1 below that; 49 uses still gives 1.
         */
        public int powerLevel(String power) {
            return getUses(power) >= ForceConstants.POWER_MASTERY_THRESHOLD ? 2 : 1;
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * load swaps in a fresh map, so records from a previously loaded world are dropped.
     */
    private static Map<UUID, PlayerData> data = new HashMap<>();
    private static Path file;
    private static boolean dirty = false;

    public static void load(MinecraftServer server) {
        file = server.getWorldPath(LevelResource.ROOT)
                .resolve("data").resolve("theforce_players.json");
        data = new HashMap<>();
        try {
            // A missing file leaves the map empty without error.
            if (Files.exists(file)) {
                Map<String, PlayerData> raw = GSON.fromJson(Files.readString(file),
                        new TypeToken<Map<String, PlayerData>>() {}.getType());
                // Gson returns null for an empty file, which is skipped here.
                if (raw != null) raw.forEach((k, v) -> {
                    // Re-adds the starters even if the stored set lacks them.
                    v.unlocked.addAll(ForceConstants.STARTER_POWERS);
                    while (v.quickSlots.size() < 3) v.quickSlots.add(null);
                    // A malformed key makes UUID.fromString throw; that ends the loop, the catch
                    // logs it, and entries added before it remain.
                    data.put(UUID.fromString(k), v);
                });
            }
        } catch (Exception e) {
            // The error is logged and the server continues with whatever was loaded.
            TheForce.LOGGER.error("TheForce veri yükleme hatası", e);
        }
    }

    public static void save() {
        // Before load, no path is set, so saving is skipped.
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            Map<String, PlayerData> raw = new HashMap<>();
            // UUID keys become strings for JSON object keys; load converts them back.
            data.forEach((k, v) -> raw.put(k.toString(), v));
            Files.writeString(file, GSON.toJson(raw));
            // The flag clears only after a successful write; on IOException it stays set, so the
            // next saveIfDirty tries again.
            dirty = false;
        } catch (IOException e) {
            TheForce.LOGGER.error("TheForce veri kaydetme hatası", e);
        }
    }

    public static void markDirty() { dirty = true; }
    public static void saveIfDirty() { if (dirty) save(); }

    public static PlayerData of(ServerPlayer p) {
        // A newly created record is not flagged dirty, so it reaches disk only when some later
        // change triggers a save.
        return data.computeIfAbsent(p.getUUID(), k -> new PlayerData());
    }

    /** Yeni güç açar; daha önceden kilidi yoksa true döner. */
    public static boolean unlockPower(ServerPlayer p, String power) {
        PlayerData d = of(p);
        // Returns false for starter powers, which every record already holds.
        if (d.unlocked.contains(power)) return false;
        d.unlocked.add(power);
        markDirty();
        return true;
    }
}
