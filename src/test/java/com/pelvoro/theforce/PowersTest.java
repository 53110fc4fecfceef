/*
 * Checks each Force power with a single cast. scene() gives every power its own caster, turned to
 * face +X, and places it 100 blocks further along X than the one before. It unlocks everything
 * with unlock_all, puts the force item in hand and selects the power straight in ForceData. It can
 * spawn a zombie a set distance ahead, then ticks once; cast() adds the right-click. Each check
 * lets a fixed number of ticks pass and reads a position, health or effect amplifier.
 */
package com.pelvoro.theforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Zombie;

/** Each power cast once by its own player, 100 blocks from the others, facing +X. */
class PowersTest {
    @TempDir Path world;
    Game game;
    /**
     * Counts scenes within one test; JUnit makes a new instance per test method by default, so it
     * restarts at 0 and the first scene lands at x = 100, the next at 200.
     */
    private int scenes;

    private record Scene(ServerPlayer p, Zombie z, double x) {}

    @BeforeEach
    void start() { game = new Game(world); }

    /** A caster with every power, the power selected, and a zombie {@code dx} blocks in front (none at 0). */
    private Scene scene(String power, double dx) {
        double x = 100 * ++scenes;
        ServerPlayer p = game.join(power);
        p.teleportTo(x, 64, 0);
        // A yaw of -90 faces +X, so a zombie at x + dx stands straight in front of the caster.
        p.setYRot(-90);
        game.command(p, "/theforce unlock_all");
        Game.hold(p, "force");
        ForceData.of(p).selectedPower = power;
        Zombie z = dx == 0 ? null : Game.zombie(p, x + dx, 64, 0);
        game.tick(1);
        return new Scene(p, z, x);
    }

    private Scene cast(String power, double dx) {
        Scene s = scene(power, dx);
        Game.use(s.p);
        return s;
    }

    /**
     * Returns -1 when the effect is absent, so a missing effect fails the assertEquals with -1
     * instead of a NullPointerException; amplifier 0 is level I, so REGENERATION at 2 means
     * Regeneration III.
     */
    private static int amplifier(LivingEntity e, Holder<MobEffect> effect) {
        MobEffectInstance i = e.getEffect(effect);
        return i == null ? -1 : i.getAmplifier();
    }

    @Test
    void lightPowers() {
        // The zombie starts 3 blocks ahead and must be over 6 ahead after 10 ticks, so push has to
        // move it more than 3 blocks away.
        Scene s = cast("push", 3);
        game.tick(10);
        assertTrue(s.z.getX() > s.x + 6, "push");

        s = cast("pull", 8);
        game.tick(5);
        assertTrue(s.z.getX() < s.x + 7, "pull");

        assertEquals(2, amplifier(cast("heal", 0).p, MobEffects.REGENERATION), "heal");
        assertEquals(0, amplifier(cast("sight", 0).p, MobEffects.NIGHT_VISION), "sight");

        s = cast("multiverse", 0);
        assertTrue(s.p.isSpectator(), "multiverse");
        game.tick(60);
        assertFalse(s.p.isSpectator(), "multiverse ends");

        assertEquals(255, amplifier(cast("stop", 3).z, MobEffects.SLOWNESS), "stop");
        assertEquals(3, amplifier(cast("speed", 0).p, MobEffects.SPEED), "speed");

        s = cast("leap", 0);
        game.tick(5);
        assertTrue(s.p.getX() > s.x + 2, "leap");

        s = cast("barrier", 2);
        game.tick(10);
        assertTrue(s.z.getX() > s.x + 3, "barrier");

        assertEquals(0, amplifier(cast("mindtrick", 0).p, MobEffects.INVISIBILITY), "mindtrick");

        // scene() is used instead of cast() so that Poison II for 200 ticks is on before the use;
        // serenity must remove it with no tick in between.
        s = scene("serenity", 0);
        s.p.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 1, false, true));
        Game.use(s.p);
        assertNull(s.p.getEffect(MobEffects.POISON), "serenity");

        s = cast("projection", 0);
        game.tick(20);
        List<ArmorStand> decoys = s.p.level().getEntitiesOfClass(ArmorStand.class, s.p.getBoundingBox());
        assertEquals("projection", decoys.get(0).getName().getString(), "projection");

        s = cast("levitate", 0);
        game.tick(20);
        assertTrue(s.p.getY() > 65, "levitate");

        // The caster is moved 10 blocks on after 20 ticks, and the use must bring its X back to
        // s.x within 1e-9.
        s = scene("rewind", 0);
        game.tick(20);
        s.p.teleportTo(s.x + 10, 64, 0);
        Game.use(s.p);
        assertEquals(s.x, s.p.getX(), 1e-9, "rewind");
    }

    @Test
    void darkPowers() {
        Scene s = cast("grip", 4);
        game.tick(10);
        assertTrue(s.z.getY() > 64.5, "grip");

        s = cast("choke", 4);
        game.tick(21);
        assertTrue(s.z.getHealth() < 20, "choke");

        s = cast("lightning", 4);
        game.tick(4);
        assertTrue(s.z.getHealth() < 20, "lightning");

        s = cast("confuse", 0);
        game.tick(61);
        assertEquals(1, amplifier(s.p, MobEffects.STRENGTH), "confuse");

        s = cast("throw", 7);
        game.tick(40);
        assertTrue(s.z.getHealth() < 20, "throw");

        // Three zombies stand 20 blocks ahead at z -2, 0 and 2; their combined 60 health must drop
        // within 160 ticks.
        s = scene("storm", 20);
        Zombie left = Game.zombie(s.p, s.x + 20, 64, -2), right = Game.zombie(s.p, s.x + 20, 64, 2);
        Game.use(s.p);
        game.tick(160);
        assertTrue(s.z.getHealth() + left.getHealth() + right.getHealth() < 60, "storm");

        assertEquals(16, cast("drain", 4).z.getHealth(), "drain");

        s = cast("aura", 2);
        game.tick(24);
        assertTrue(s.z.getHealth() < 20, "aura");

        assertEquals(1, amplifier(cast("corruption", 2).z, MobEffects.POISON), "corruption");

        // shadowstep must move the caster at once to the zombie's X, 6 ahead, and to z -1.6 rather
        // than z 0.
        s = cast("shadowstep", 6);
        assertEquals(s.x + 6, s.p.getX(), 1e-9, "shadowstep");
        assertEquals(-1.6, s.p.getZ(), 1e-9, "shadowstep behind");

        s = cast("crush", 4);
        game.tick(61);
        assertTrue(s.z.getHealth() <= 14, "crush");

        s = cast("gravitywell", 7);
        game.tick(40);
        assertEquals(15, s.z.getHealth(), "gravitywell");

        s = cast("swap", 5);
        assertEquals(s.x + 5, s.p.getX(), 1e-9, "swap");
        assertEquals(s.x, s.z.getX(), 1e-9, "swap back");
    }
}
