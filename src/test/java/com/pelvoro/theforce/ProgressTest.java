/*
 * Checks how per-player Force progress is kept in data/theforce_players.json inside the world
 * folder. A server stop writes the file, and a new Game on the same folder reads it back. 600
 * ticks of play and a logout also write it, and broken or missing files still give a joining
 * player the starter powers. Other tests cover what a join hands out, the welcome shown only once,
 * and the per-player state a logout must clear.
 */
package com.pelvoro.theforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;

class ProgressTest {
    @TempDir Path world;

    private Path file() { return world.resolve("data/theforce_players.json"); }

    @Test
    void progressIsSavedOnStopAndReadBackOnStart() throws Exception {
        Game game = new Game(world);
        ServerPlayer p = game.join("Saver");
        game.command(p, "/theforce unlock_all");
        // One add_xp of 120 is expected to appear as 120 in each of the force, light and dark
        // tracks, as the map check after the restart shows.
        game.command(p, "/theforce add_xp 120");
        ForceData.PlayerData d = ForceData.of(p);
        d.uses.put("heal", 7);
        d.ulti = 9;
        d.quickSlots.set(1, "storm");
        d.reloadEnabled = false;
        d.reloadSeconds = 12;
        d.selectedPower = "swap";
        d.feelOn = true;
        // Stopping only posts the stopping event, which must be enough to write the file; the
        // second Game on the same folder then acts as a restart.
        game.server.stop();
        assertTrue(Files.readString(file()).contains(p.getUUID().toString()));

        Game again = new Game(world);
        ForceData.PlayerData back = ForceData.of(again.join("Saver"));
        assertEquals(28, back.unlocked.size());
        assertEquals(Map.of("force", 120, "light", 120, "dark", 120), back.xp);
        assertEquals(7, back.getUses("heal"));
        assertEquals(9, back.ulti);
        // Arrays.asList is needed because List.of rejects null, and empty quick slots come back as
        // null.
        assertEquals(Arrays.asList(null, "storm", null), back.quickSlots);
        assertFalse(back.reloadEnabled);
        assertEquals(12, back.reloadSeconds);
        assertEquals("swap", back.selectedPower);
        assertTrue(back.feelOn);
        assertTrue(back.welcomed);
    }

    @Test
    void changesAreSavedEveryThirtySecondsAndOnLeave() throws Exception {
        Game game = new Game(world);
        ServerPlayer p = game.join("Ticker");
        // At 20 ticks a second, 600 ticks is 30 seconds; the writes checked here fall on ticks 600
        // and 1200, with nothing written at 1199.
        game.tick(600);
        assertTrue(Files.readString(file()).contains("\"welcomed\": true"));
        ForceData.of(p).ulti = 5;
        ForceData.markDirty();
        game.tick(599);
        assertFalse(Files.readString(file()).contains("\"ulti\": 5"));
        game.tick(1);
        assertTrue(Files.readString(file()).contains("\"ulti\": 5"));
        ForceData.of(p).ulti = 6;
        ForceData.markDirty();
        game.server.getPlayerList().logout(p);
        assertTrue(Files.readString(file()).contains("\"ulti\": 6"));
    }

    @Test
    void loadingKeepsStarterPowersAndSurvivesBadFiles() throws Exception {
        UUID first = UUID.randomUUID();
        UUID later = UUID.randomUUID();
        Files.createDirectories(file().getParent());
        Files.writeString(file(), "{\"" + first + "\": {\"unlocked\": [\"heal\"], \"quickSlots\": [\"heal\"]},"
                + " \"not-a-uuid\": {}, \"" + later + "\": {\"ulti\": 3}}");
        Game game = new Game(world);
        ServerPlayer p = game.join("Fresh");
        // The file's UUIDs are random, so none belongs to Fresh, who starts with only push and
        // pull.
        assertEquals(Set.of("push", "pull"), ForceData.of(p).unlocked);
        game.server.stop();
        // The file is read up to the bad key: the player before it is kept, with push, pull and three quick slots.
        JsonObject saved = JsonParser.parseString(Files.readString(file())).getAsJsonObject();
        JsonObject kept = saved.getAsJsonObject(first.toString());
        // Gson's toString keeps the quotes around each string, hence the quoted names; a set is
        // compared because the order is not fixed.
        assertEquals(Set.of("\"heal\"", "\"push\"", "\"pull\""),
                Set.copyOf(kept.getAsJsonArray("unlocked").asList().stream().map(Object::toString).toList()));
        assertEquals("[\"heal\",null,null]", kept.get("quickSlots").toString());
        assertFalse(saved.has(later.toString()));

        // An empty file, and then no file at all, must still let a player join; the second case
        // checks for the starter powers again.
        Files.writeString(file(), "");
        new Game(world).join("Fresh");
        Files.delete(file());
        Game empty = new Game(world);
        assertEquals(Set.of("push", "pull"), ForceData.of(empty.join("Fresh")).unlocked);
    }

    @Test
    void joiningGivesTheForceItemBuffsAndOnFirstJoinTheWelcome() {
        Game game = new Game(world);
        ServerPlayer p = game.join("Newcomer");
        game.command(p, "/theforce add_xp 100");
        // Output so far is read and dropped, which the assertFalse at the end relies on to see
        // only what follows this point.
        game.seen();
        game.server.getPlayerList().logout(p);
        p.getActiveEffects().clear();
        p = game.join("Newcomer");
        game.tick(10);
        assertEquals(0, p.getEffect(MobEffects.RESISTANCE).getAmplifier());
        game.tick(30);
        assertTrue(game.seen().contains("The Force Activated!"));
        game.tick(20);
        assertTrue(ForceItemGuard.hasForceItem(p));
        game.tick(100);
        assertTrue(game.seen().contains("Jedi Holocron appeared"));

        // Slot 0 is emptied before leaving; 200 ticks after the next join the force item must be
        // back while the activation message is not shown again.
        p.getInventory().setItem(0, ItemStack.EMPTY);
        game.server.getPlayerList().logout(p);
        p = game.join("Newcomer");
        game.tick(200);
        assertTrue(ForceItemGuard.hasForceItem(p));
        assertFalse(game.seen().contains("The Force Activated!"));
    }

    @Test
    void leavingClearsTemporaryStateAndSaves() throws Exception {
        Game game = new Game(world);
        ServerPlayer p = game.join("Leaver");
        game.command(p, "/theforce unlock_all");
        Game.hold(p, "force");
        // The cooldown entry is removed before each use so the second power is not blocked by the
        // first one's cooldown.
        for (String power : new String[]{"projection", "storm"}) {
            ForceData.of(p).selectedPower = power;
            ForceState.cooldownActive.remove(p.getUUID());
            Game.use(p);
        }
        ArmorStand decoy = p.level().getEntitiesOfClass(ArmorStand.class, p.getBoundingBox()).get(0);
        game.server.getPlayerList().logout(p);
        assertFalse(ForceState.cooldownActive.containsKey(p.getUUID()));
        assertTrue(ForceState.activeStorms.isEmpty() && ForceState.projections.isEmpty());
        assertFalse(decoy.isAlive());
        assertTrue(Files.readString(file()).contains("\"storm\""));
    }
}
