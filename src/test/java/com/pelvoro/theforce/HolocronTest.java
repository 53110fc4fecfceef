/*
 * Tests holocron armor stands and the item guard. Each strike spawns a holocron with a command and
 * posts an attack event on it. learned compares the unlocked set before and after a strike to give
 * the powers it taught. The tests check which pool each kind teaches, what happens once the pools
 * run out, natural spawning by dimension, and that the force item comes back and tagged leftover
 * stands are removed.
 */
package com.pelvoro.theforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

class HolocronTest {
    @TempDir Path world;
    Game game;
    ServerPlayer p;
    ForceData.PlayerData d;
    @BeforeEach
    void start() {
        game = new Game(world);
        p = game.newcomer();
        d = ForceData.of(p);
        game.tick(1);
    }

    /** Spawns the holocron in front with the command and hits it; true when the hit was taken by the holocron. */
    private boolean strike(String kind) {
        game.command(p, "/theforce spawn_" + kind);
        // The spawn commands place the stand 4 blocks ahead, so a 5-block box finds it and takes
        // the first match.
        Entity holocron = p.level().getEntities(p, p.getBoundingBox().inflate(5), e -> HolocronSystem.holocronTag(e) != null).get(0);
        boolean taken = Game.attack(p, holocron);
        // Counts as taken only when the event was cancelled and the holocron was removed.
        return taken && !holocron.isAlive();
    }

    private Set<String> learned(Runnable hit) {
        Set<String> before = new HashSet<>(d.unlocked);
        hit.run();
        Set<String> after = new HashSet<>(d.unlocked);
        // What remains after removing the old entries is exactly what the strike added.
        after.removeAll(before);
        return after;
    }

    @Test
    void hittingAHolocronTeachesAPowerOfItsKind() {
        Set<String> jedi = learned(() -> assertTrue(strike("jedi")));
        assertEquals(1, jedi.size());
        assertTrue(ForceConstants.LIGHT_POWERS.containsAll(jedi));
        Set<String> sith = learned(() -> assertTrue(strike("sith")));
        assertEquals(1, sith.size());
        assertTrue(ForceConstants.DARK_POWERS.containsAll(sith));
        d.unlocked.addAll(ForceConstants.LIGHT_POWERS);
        d.unlocked.addAll(ForceConstants.DARK_POWERS);
        d.unlocked.remove("swap");
        // With every light and dark power known except swap, a master holocron can only teach
        // swap.
        assertEquals(Set.of("swap"), learned(() -> strike("master")));
    }

    @Test
    void exhaustedPoolsGiveFeelThenRegeneration() {
        d.unlocked.addAll(ForceConstants.LIGHT_POWERS);
        strike("jedi");
        // When the light pool is already known, a jedi strike gives regeneration at amplifier 2
        // instead of a power.
        assertEquals(2, p.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertTrue(game.seen().contains("knowledge already known"));
        d.unlocked.addAll(ForceConstants.DARK_POWERS);
        // With both pools known, the master holocron teaches feel; a second strike then gives
        // regeneration at amplifier 3.
        assertEquals(Set.of("feel"), learned(() -> strike("master")));
        strike("master");
        assertEquals(3, p.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertTrue(game.seen().contains("you have mastered the Force"));
    }

    @Test
    void naturalHolocronsAppearNearPlayersByDimension() {
        game.tick(150);
        p.teleportTo(game.server.getLevel(Level.NETHER), 0, 64, 0);
        game.seen();
        List<Entity> found = List.of();
        // Waits up to 20000 ticks for a natural holocron within 80 blocks of the player.
        for (int t = 0; t < 20000 && found.isEmpty(); t++) {
            game.tick(1);
            found = p.level().getEntities(p, p.getBoundingBox().inflate(80), e -> HolocronSystem.holocronTag(e) != null);
        }
        assertEquals(HolocronSystem.TAG_SITH, HolocronSystem.holocronTag(found.get(0)));
        double dist = Math.hypot(found.get(0).getX(), found.get(0).getZ());
        // Horizontal distance from the origin, where the player stands in the Nether.
        assertTrue(dist >= 29 && dist <= 71, "distance " + dist);
        assertTrue(game.seen().contains("Sith Holocron appeared ~"));

        p.teleportTo(game.server.getLevel(Level.END), 0, 64, 0);
        game.command(p, "/theforce find_holocron");
        // In the End, the command gives a master holocron.
        assertTrue(game.seen().contains("Master Holocron appeared ~"));
    }

    @Test
    void theForceItemComesBackAndLeftoverStandsAreCleared() {
        p.getInventory().setItem(0, new ItemStack(ModRegistry.ITEMS.get("force")));
        // The stack is moved out of slot 0 into a dropped item a block away, leaving the player
        // without it.
        ItemEntity dropped = new ItemEntity(p.level(), 1, 65, 0, p.getInventory().getItem(0));
        p.getInventory().setItem(0, ItemStack.EMPTY);
        p.level().addFreshEntity(dropped);
        ArmorStand leftover = new ArmorStand(p.level(), 3, 64, 0);
        // The tag marks the stand as one of the mod's temporary entities, which the mod is
        // expected to remove.
        leftover.addTag(TheForce.TEMP_ENTITY_TAG);
        p.level().addFreshEntity(leftover);
        game.tick(10);
        assertFalse(dropped.isAlive());
        assertFalse(leftover.isAlive());
        assertTrue(ForceItemGuard.hasForceItem(p));
        assertTrue(game.seen().contains("The Force cannot be discarded"));
    }
}
