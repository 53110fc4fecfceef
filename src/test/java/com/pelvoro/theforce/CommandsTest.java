/*
 * Runs each /theforce subcommand as an operator player and checks the results: the mod's
 * per-player ForceData, effects, spawned holocron stands and printed output. Before each test a
 * new Game is built on a fresh JUnit temp folder, and a newcomer logs in so that no per-player
 * state from another test leaks in. Output is read with game.seen, which returns only what was
 * printed since the previous call. The last test checks that a console source, a non-operator, a
 * zero amount and an unknown subcommand each print an error and leave the player's data as it was.
 */
package com.pelvoro.theforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;

class CommandsTest {
    /**
     * JUnit makes a new empty folder for each test, so every test starts from an unsaved world.
     */
    @TempDir Path world;
    Game game;
    ServerPlayer p;

    @BeforeEach
    void start() {
        game = new Game(world);
        p = game.newcomer();
    }

    @Test
    void helpListsTheCommands() {
        game.command(p, "/theforce help");
        String out = game.seen();
        // Checks only the names the help text must list, not their order or wording.
        for (String sub : List.of("unlock_all", "reset_powers", "add_xp", "reset_xp", "master_all", "reset_mastery",
                "fill_ulti", "spawn_jedi", "find_holocron"))
            assertTrue(out.contains("/theforce " + sub), sub);
    }

    @Test
    void unlockAllGivesEveryPowerAndFeel() {
        game.command(p, "/theforce unlock_all");
        Set<String> expected = new HashSet<>(ForceConstants.ALL_POWERS);
        expected.add("feel");
        // Pins the count: ALL_POWERS must hold 27 distinct names, none of them "feel".
        assertEquals(28, expected.size());
        assertEquals(expected, ForceData.of(p).unlocked);
    }

    @Test
    void resetPowersLeavesPushAndPull() {
        game.command(p, "/theforce unlock_all");
        ForceData.of(p).selectedPower = "storm";
        game.command(p, "/theforce reset_powers");
        assertEquals(Set.of("push", "pull"), ForceData.of(p).unlocked);
        assertNull(ForceData.of(p).selectedPower);
    }

    @Test
    void addXpGoesToTheThreeTracksWithBuffs() {
        game.command(p, "/theforce add_xp");
        // With no amount given, add_xp puts 100 on each of the three tracks.
        assertEquals(Map.of("force", 100, "light", 100, "dark", 100), ForceData.of(p).xp);
        game.command(p, "/theforce add_xp 150");
        // 100 from the first call plus 150 gives 250 on the dark track.
        assertEquals(250, ForceData.of(p).getXP("dark"));
        // At 250 XP both buffs run at amplifier 1, shown in game as level II.
        assertEquals(1, p.getEffect(MobEffects.RESISTANCE).getAmplifier());
        assertEquals(1, p.getEffect(MobEffects.STRENGTH).getAmplifier());
    }

    @Test
    void resetXpClearsXpAndBuffs() {
        game.command(p, "/theforce add_xp 500");
        game.command(p, "/theforce reset_xp");
        assertTrue(ForceData.of(p).xp.isEmpty());
        // Clearing XP also removes the buffs, so the player has no active effects left.
        assertTrue(p.getActiveEffects().isEmpty());
    }

    @Test
    void masterAllPutsEveryPowerAtLevelTwo() {
        game.command(p, "/theforce master_all");
        for (String power : ForceConstants.ALL_POWERS) assertEquals(2, ForceData.of(p).powerLevel(power));
    }

    @Test
    void resetMasteryPutsEveryPowerBackAtLevelOne() {
        // Sets 60 uses directly, since no command raises use counts.
        ForceData.of(p).uses.put("storm", 60);
        game.command(p, "/theforce reset_mastery");
        assertTrue(ForceData.of(p).uses.isEmpty());
    }

    @Test
    void fillUltiFillsTheBar() {
        game.command(p, "/theforce fill_ulti");
        // 20 is the full ultimate bar, the same cap the force bar prints as "/20".
        assertEquals(20, ForceData.of(p).ulti);
    }

    @Test
    void spawnCommandsPutTheHolocronFourBlocksInFront() {
        // Yaw -90 faces +X, so "four blocks in front" of the player at the origin lands on x = 4.
        p.setYRot(-90);
        game.command(p, "/theforce spawn_jedi");
        game.command(p, "/theforce spawn_sith");
        game.command(p, "/theforce spawn_master");
        List<ArmorStand> stands = p.level().getEntitiesOfClass(ArmorStand.class, p.getBoundingBox().inflate(6));
        assertEquals(3, stands.size());
        for (ArmorStand s : stands) assertEquals(4.0, s.getX(), 1e-6);
        // The tags are compared in spawn order, so this also relies on the entity query returning
        // stands in the order they were added.
        assertEquals(List.of(HolocronSystem.TAG_JEDI, HolocronSystem.TAG_SITH, HolocronSystem.TAG_MASTER),
                stands.stream().map(HolocronSystem::holocronTag).toList());
    }

    @Test
    void findHolocronSpawnsOneOrSaysNoSpot() {
        game.command(p, "/theforce find_holocron");
        assertTrue(game.seen().contains("Jedi Holocron appeared"));
        List<Entity> far = p.level().getEntities(p, p.getBoundingBox().inflate(80), e -> HolocronSystem.holocronTag(e) != null);
        assertEquals(1, far.size());
        // Horizontal distance from the origin, where the player stands; the holocron must land
        // between 29 and 71 blocks away.
        double d = Math.hypot(far.get(0).getX(), far.get(0).getZ());
        assertTrue(d >= 29 && d <= 71, "distance " + d);
        // High above the origin the command is expected to fail and say so rather than spawn
        // anything.
        p.teleportTo(0, 200, 0);
        game.command(p, "/theforce find_holocron");
        assertTrue(game.seen().contains("No suitable spot found nearby"));
    }

    @Test
    void theConsoleNonOperatorsAndBadInputAreRefused() {
        // A console source has no player, so the command is expected to fail with an error line.
        game.server.getCommands().performPrefixedCommand(game.server.createCommandSourceStack(), "/theforce unlock_all");
        assertTrue(game.seen().contains("[error]"));
        ServerPlayer guest = game.server.getPlayerList().login("Guest");
        game.command(guest, "/theforce unlock_all");
        // The guest is not an operator, so the dispatcher hides the command entirely and reports
        // it as unknown rather than forbidden.
        assertTrue(game.seen().contains("[error] Unknown or incomplete command"));
        assertFalse(ForceData.of(guest).unlocked.contains("feel"));
        game.command(p, "/theforce add_xp 0");
        // The amount argument has a minimum of 1, so 0 is refused at parse time and no XP is
        // added.
        assertTrue(game.seen().contains("[error] Integer must not be less than 1"));
        assertTrue(ForceData.of(p).xp.isEmpty());
        game.command(p, "/theforce nothing");
        assertTrue(game.seen().contains("[error]"));
        // No refused command may have run unlock_all, which would have added "feel".
        assertFalse(ForceData.of(p).unlocked.contains("feel"));
    }
}
