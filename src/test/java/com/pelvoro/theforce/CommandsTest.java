package com.pelvoro.theforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;

class CommandsTest {
    @TempDir Path world;

    @Test
    void unlockAllGivesEveryPowerAndFeel() {
        Game game = new Game(world);
        ServerPlayer p = game.join("Unlocker");
        game.command(p, "/theforce unlock_all");
        Set<String> expected = new HashSet<>(ForceConstants.ALL_POWERS);
        expected.add("feel");
        assertEquals(28, expected.size());
        assertEquals(expected, ForceData.of(p).unlocked);
        assertTrue(game.seen().contains("All powers unlocked"));
    }
}
