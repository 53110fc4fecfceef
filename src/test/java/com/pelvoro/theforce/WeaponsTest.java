/*
 * Checks blasters and lightsabers with a newcomer who faces +X after one tick of setup. It covers
 * bolts that stop at the first entity or block, heat that builds to a vent, the DLT-19x scope, how
 * E-11 hits add up, and a saber's deflect and slash.
 */
package com.pelvoro.theforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;

class WeaponsTest {
    @TempDir Path world;
    Game game;
    ServerPlayer p;
    @BeforeEach
    void start() {
        game = new Game(world);
        p = game.newcomer();
        p.setYRot(-90);
        game.tick(1);
    }

    @Test
    void blastersFireBoltsThatHurtTheFirstEntityAndStopAtBlocks() {
        // Two zombies stand one behind the other on the aim line: the plain blaster takes 6 (20 to
        // 14), the DLT-19x 12 more (to 2), and the one behind stays at 20.
        Zombie z = Game.zombie(p, 6, 64, 0);
        Zombie behind = Game.zombie(p, 7, 64, 0);
        Game.hold(p, "blaster");
        Game.use(p);
        game.tick(5);
        assertEquals(14, z.getHealth());
        game.tick(20);
        Game.hold(p, "blaster_dlt19x");
        Game.use(p);
        game.tick(5);
        assertEquals(2, z.getHealth());
        assertEquals(20, behind.getHealth());
        assertTrue(ForceState.laserBolts.isEmpty());

        // A yaw of 0 faces +Z, where this zombie waits 6 blocks off; the E-11 must leave it at 10
        // after 12 ticks.
        Zombie target = Game.zombie(p, 0, 64, 6);
        p.setYRot(0);
        Game.hold(p, "blaster_e11");
        Game.use(p);
        game.tick(12);
        assertEquals(10, target.getHealth());

        // With pitch 90 the player looks straight down, so a shot after 60 ticks of rest must
        // leave no bolt one tick later.
        p.setXRot(90);
        Game.hold(p, "blaster");
        game.tick(60);
        Game.use(p);
        game.tick(1);
        assertTrue(ForceState.laserBolts.isEmpty());
    }

    @Test
    void heatBuildsToVentingAndTheDlt19xScopesWhileSneaking() {
        Game.hold(p, "blaster_dlt19x");
        p.setXRot(90);
        p.setShiftKeyDown(true);
        game.tick(5);
        assertEquals(2, p.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertTrue(game.seen().contains("SCOPED"));
        // Two shots fill three of five heat bars, a third overheats with a 4 second vent, a fourth
        // only reports venting, and 81 ticks later the heat entry is gone.
        Game.use(p);
        Game.use(p);
        assertTrue(game.seen().contains("DLT-19x ▰▰▰▱▱"));
        Game.use(p);
        assertTrue(game.seen().contains("OVERHEATED — venting 4s"));
        Game.use(p);
        assertTrue(game.seen().contains("VENTING 4s"));
        game.tick(81);
        assertTrue(game.seen().contains("Blaster ready"));
        assertFalse(ForceState.blasterHeat.containsKey(p.getUUID()));
    }

    @Test
    void e11HitsCombineWithinTenTicksThenReset() {
        Zombie z = Game.zombie(p, 40, 64, 0);
        // E-11 hits 9 ticks apart add up (2 + 2 = 4), one 10 ticks later starts over at 2, and a
        // non-E-11 hit leaves the record unchanged.
        BlasterSystem.dealBoltDamage(p.level(), z, 2, true, 100);
        BlasterSystem.dealBoltDamage(p.level(), z, 2, true, 109);
        assertEquals(4, ForceState.rapidHits.get(z.getUUID()).lastAmount);
        BlasterSystem.dealBoltDamage(p.level(), z, 2, true, 119);
        assertEquals(2, ForceState.rapidHits.get(z.getUUID()).lastAmount);
        BlasterSystem.dealBoltDamage(p.level(), z, 6, false, 120);
        assertEquals(2, ForceState.rapidHits.get(z.getUUID()).lastAmount);
    }

    @Test
    void saberRightClickDeflects() {
        Game.hold(p, "lightsaber_green");
        Game.use(p);
        assertEquals(255, p.getEffect(MobEffects.RESISTANCE).getAmplifier());
        game.tick(21);
        assertTrue(game.seen().contains("◈ DEFLECT (4s)"));
        Util.damage(p.level(), p, 10);
        assertEquals(20, p.getHealth());
        game.tick(80);
        assertFalse(ForceState.spinActive.containsKey(p.getUUID()));
    }

    @Test
    void saberAttackSlashesForEight() {
        Zombie z = Game.zombie(p, 2, 64, 0);
        Game.hold(p, "lightsaber_red");
        assertFalse(Game.attack(p, z));
        assertEquals(12, z.getHealth());
        assertTrue(game.seen().contains("⚔ SLASH"));
    }
}
