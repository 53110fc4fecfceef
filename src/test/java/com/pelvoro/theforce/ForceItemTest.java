/*
 * Drives the "force" item the way a player does, through right-click events, menu clicks,
 * sneaking, jumping and ticks, and checks the mod's per-player data and printed output. Before
 * each test a newcomer gets the item in the selected slot and faces +X, so zombies spawned at
 * positive x are in front. Its ForceData is kept in d and changed directly to set up cases. One
 * tick is then run and its output read away, so each test's seen calls show only its own output.
 * The tests cover XP, charge and cooldown rules, the power and statistics menus, sneak-jump
 * cycling, the ultimate, ranks and mastery, Feel passives and the action-bar text.
 */
package com.pelvoro.theforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;

class ForceItemTest {
    @TempDir Path world;
    Game game;
    ServerPlayer p;
    ForceData.PlayerData d;

    @BeforeEach
    void start() {
        game = new Game(world);
        p = game.newcomer();
        Game.hold(p, "force");
        p.setYRot(-90);
        d = ForceData.of(p);
        // The tick and the seen call that follows drop anything printed while the player settled
        // in.
        game.tick(1);
        game.seen();
    }

    /** Sneak, jump and land. */
    private void sneakJump() {
        p.setShiftKeyDown(true);
        p.jumpFromGround();
        // 15 ticks leave time for the jump to rise and land.
        game.tick(15);
    }

    @Test
    void usingAPowerEarnsXpAUseChargeAndTheCooldown() {
        Game.use(p);
        // With no power selected, using the item opens the power menu, printed as a "[menu]" line.
        assertTrue(game.seen().contains("[menu] ✦ The Force ✦"));
        d.selectedPower = "push";
        // The zombie 3 blocks ahead lets push hit something, which earns more than a miss.
        Game.zombie(p, 3, 64, 0);
        Game.use(p);
        // A hit push gives 5 force and 5 light XP, one use, one ultimate point and a 60-tick
        // cooldown.
        assertEquals(Map.of("force", 5, "light", 5), d.xp);
        assertEquals(1, d.getUses("push"));
        assertEquals(1, d.ulti);
        assertEquals(60, ForceState.cooldownActive.get(p.getUUID()));
        game.tick(19);
        Game.use(p);
        // Nineteen ticks later the cooldown still blocks the use, and the use count stays at 1.
        assertTrue(game.seen().contains("Cooldown: 3s"));
        assertEquals(1, d.getUses("push"));
    }

    @Test
    void lockedUnknownHitMissAndPlainPowersEarnByTheirRules() {
        d.selectedPower = "grip";
        Game.use(p);
        // A newcomer knows only push and pull, so grip is refused and earns nothing.
        assertTrue(game.seen().contains("Power locked"));
        assertTrue(d.xp.isEmpty());

        game.command(p, "/theforce unlock_all");
        // With reload off, the uses below are not blocked by cooldowns.
        d.reloadEnabled = false;
        d.selectedPower = "push";
        Game.use(p);
        // A push that hits nothing earns 1 force and 1 light, and no ultimate point.
        assertEquals(Map.of("force", 1, "light", 1), d.xp);
        assertEquals(0, d.ulti);
        Game.zombie(p, 2, 64, 0);
        d.selectedPower = "corruption";
        Game.use(p);
        // A corruption hit adds 5 force, 5 dark and 1 ultimate point: force goes from 1 to 6.
        assertEquals(Map.of("force", 6, "light", 1, "dark", 5), d.xp);
        assertEquals(1, d.ulti);
        d.selectedPower = "heal";
        Game.use(p);
        Game.use(p);
        assertEquals(12, d.getXP("force"));
        // Two heals raise force from 6 to 12 and the charge from 1 to 3, so each heal earns 3 XP
        // and 1 point even with no target.
        assertEquals(3, d.ulti);

        d.reloadEnabled = true;
        d.unlocked.add("bogus");
        d.selectedPower = "bogus";
        Game.use(p);
        assertEquals(12, d.getXP("force"));
        // An unlocked but unknown power earns nothing and starts no cooldown, even with reload on.
        assertFalse(ForceState.cooldownActive.containsKey(p.getUUID()));
    }

    @Test
    void powerMenuSelectsNamesHolocronsAndTogglesFeel() {
        // Sneaking makes the use open the power menu even though a power is selected.
        p.setShiftKeyDown(true);
        d.selectedPower = "pull";
        Game.use(p);
        Game.click(p, 11);
        assertTrue(game.seen().contains("Locked — find Jedi (Overworld) Holocron"));
        Game.click(p, 24);
        assertTrue(game.seen().contains("Locked — find Sith (Nether) Holocron"));
        // Before unlock_all, slot 49 holds the locked Feel entry.
        Game.click(p, 49);
        assertTrue(game.seen().contains("Locked — master all powers"));
        Game.click(p, 9);
        assertEquals("push", d.selectedPower);
        // Choosing a power closes the menu, so containerMenu is null again.
        assertNull(p.containerMenu);

        game.command(p, "/theforce unlock_all");
        Game.use(p);
        // After unlock_all, the same slot 49 toggles Feel on.
        Game.click(p, 49);
        assertTrue(d.feelOn);
        assertTrue(game.seen().contains("Feel The Force [ON]"));
        Game.click(p, 0);
        assertTrue(game.seen().contains("[menu] ⊙ Statistics"));
    }

    @Test
    void statisticsHubLeadsToItsScreensAndBack() {
        ForceMenus.showStatsHub(p);
        Game.click(p, 20);
        assertTrue(game.seen().contains("[menu] ⊙ Statistics & Settings"));
        // Slot 53 goes back from a sub-screen to the hub, so the next click is on the hub again.
        Game.click(p, 53);
        Game.click(p, 24);
        assertTrue(game.seen().contains("[menu] 📊 Force Levels"));
        Game.click(p, 53);
        // From the hub, slot 49 opens the power menu.
        Game.click(p, 49);
        assertTrue(game.seen().contains("[menu] ✦ The Force ✦"));
    }

    @Test
    void ranksAndSettingsShowProgressAndHoldTheirLimits() {
        // Puts 250 on each track, which is past the first threshold but below 500.
        game.command(p, "/theforce add_xp 250");
        ForceMenus.showStatistics(p);
        String shown = game.seen();
        for (String text : new String[]{"Force Master (Force Master) | ▱▱▱▱▱▱▱▱▱▱ 250/500", "(Jedi Knight)",
                "(Sith Lord)", "Powers: 2/28 unlocked", "Reload [ON]", "Cooldown: 3s"})
            assertTrue(shown.contains(text), text);
        Game.click(p, 28);
        // Slot 28 toggles reload, which starts on.
        assertFalse(d.reloadEnabled);
        Game.click(p, 30);
        // Slot 30 lowers the reload time and slot 32 raises it; the time does not go below 3 or
        // above 30.
        assertEquals(3, d.reloadSeconds);
        Game.click(p, 32);
        assertEquals(4, d.reloadSeconds);
        d.reloadSeconds = 30;
        Game.click(p, 32);
        assertEquals(30, d.reloadSeconds);
        Game.click(p, 41);
        Game.click(p, 41);
        // Each click of slot 41 moves the third quick slot on: after two clicks it holds pull, and
        // a third click empties it.
        assertEquals(Arrays.asList(null, null, "pull"), d.quickSlots);
        Game.click(p, 41);
        assertEquals(Arrays.asList(null, null, null), d.quickSlots);
        Game.click(p, 53);
        // The newline makes sure the title is exactly "Statistics", not the "Statistics &
        // Settings" screen.
        assertTrue(game.seen().contains("[menu] ⊙ Statistics\n"));
    }

    @Test
    void forceLevelsShowMasteryBars() {
        d.uses.put("push", 23);
        d.uses.put("pull", 50);
        ForceMenus.showForceLevels(p);
        String shown = game.seen();
        // 23 of the 50 uses needed for mastery fill five of ten cells.
        assertTrue(shown.contains("Force Push [Lv.1] | ▰▰▰▰▰▱▱▱▱▱ 23/50"));
        assertTrue(shown.contains("Force Pull [Lv.2] | ▰▰▰▰▰▰▰▰▰▰ MASTERED"));
        // The count runs over the two unlocked powers; only pull has reached 50 uses.
        assertTrue(shown.contains("Mastered: 1/2"));
    }

    @Test
    void sneakJumpCyclesQuickSlotsFirstElseEveryUnlockedPower() {
        sneakJump();
        assertEquals("push", d.selectedPower);
        sneakJump();
        assertEquals("pull", d.selectedPower);
        sneakJump();
        // With no quick slots set, cycling walks the unlocked powers and wraps from pull back to
        // push.
        assertEquals("push", d.selectedPower);

        game.command(p, "/theforce unlock_all");
        d.quickSlots.set(0, "storm");
        d.quickSlots.set(2, "heal");
        // Set quick slots take priority over the unlocked list, and the empty middle slot is
        // skipped.
        sneakJump();
        assertEquals("storm", d.selectedPower);
        sneakJump();
        assertEquals("heal", d.selectedPower);
        assertTrue(game.seen().contains("Force Heal [⚡2/2]"));
    }

    @Test
    void ultimateLiftsHurtsAndSlamsNearbyEntities() {
        Zombie z = Game.zombie(p, 3, 64, 0);
        game.command(p, "/theforce fill_ulti");
        d.selectedPower = "heal";
        // A sneak-jump, then a release and a fresh press of sneak in the next ticks, fires the
        // ultimate when the bar is full.
        sneakJump();
        p.setShiftKeyDown(false);
        game.tick(1);
        p.setShiftKeyDown(true);
        game.tick(1);
        assertEquals(0, d.ulti);
        // Firing uses up the whole charge and leaves the selected power as it was.
        assertEquals("heal", d.selectedPower);
        game.tick(40);
        assertTrue(z.getY() > 65);
        // After 40 ticks the zombie has been lifted above y 65 and lost 4 health; after 60 more
        // the slam takes it to 8.
        assertEquals(16, z.getHealth());
        game.tick(60);
        assertTrue(game.seen().contains("ULTIMATE — slammed!"));
        assertEquals(8, z.getHealth());

        p.setShiftKeyDown(false);
        d.ulti = 5;
        game.tick(40);
        sneakJump();
        p.setShiftKeyDown(false);
        game.tick(1);
        p.setShiftKeyDown(true);
        game.tick(1);
        // The same input with only 5 of 20 charge is refused and reports the charge.
        assertTrue(game.seen().contains("Ultimate not ready 5/20"));
    }

    @Test
    void xpRaisesRanksWithBuffsAndFiftyUsesMasterAPower() {
        assertEquals(0, PowerExec.xpToLevel(99));
        assertEquals(1, PowerExec.xpToLevel(100));
        // Thresholds are 100, 250 and 500; 500 is the top, so no next threshold exists after it.
        assertEquals(2, PowerExec.xpToLevel(250));
        assertEquals(3, PowerExec.xpToLevel(500));
        assertEquals(500, PowerExec.nextThreshold(499));
        assertNull(PowerExec.nextThreshold(500));

        d.reloadEnabled = false;
        d.xp.put("force", 97);
        d.uses.put("heal", 49);
        d.unlocked.add("heal");
        d.selectedPower = "heal";
        // Heal adds 3 force XP, so 97 becomes 100 and reaches the first rank, and the 50th use
        // masters heal.
        Game.use(p);
        String shown = game.seen();
        assertTrue(shown.contains("LEVEL UP! Force Adept"));
        assertTrue(shown.contains("MASTERY! 💚 Force Heal reached Level 2"));
        assertEquals(0, p.getEffect(MobEffects.HEALTH_BOOST).getAmplifier());
        // Clearing the heal state lets heal run again at once; the mastered heal gives
        // regeneration at amplifier 3.
        ForceState.healActive.clear();
        Game.use(p);
        assertEquals(3, p.getEffect(MobEffects.REGENERATION).getAmplifier());

        p.removeEffect(MobEffects.HEALTH_BOOST);
        // Runs to the next multiple of 400 server ticks; for example, at tick 130 it runs 270
        // ticks. The rank buff is expected to be given again by then.
        game.tick(400 - game.server.getTickCount() % 400);
        assertNotNull(p.getEffect(MobEffects.HEALTH_BOOST));
    }

    @Test
    void feelGivesPassivesAndAnEmergencyRegenWithCooldown() {
        game.command(p, "/theforce unlock_all");
        d.feelOn = true;
        game.tick(20);
        assertEquals(0, p.getEffect(MobEffects.SLOW_FALLING).getAmplifier());
        assertEquals(1, p.getEffect(MobEffects.SPEED).getAmplifier());
        assertEquals(2, p.getEffect(MobEffects.JUMP_BOOST).getAmplifier());
        p.setHealth(6);
        game.tick(1);
        // Dropping to 6 health with Feel on triggers the emergency regeneration at amplifier 4.
        assertEquals(4, p.getEffect(MobEffects.REGENERATION).getAmplifier());
        p.removeEffect(MobEffects.REGENERATION);
        game.tick(790);
        assertNull(p.getEffect(MobEffects.REGENERATION));
        // The emergency cooldown has not ended 790 ticks after the first trigger, but it has
        // within 20 more.
        game.tick(20);
        assertNotNull(p.getEffect(MobEffects.REGENERATION));
    }

    @Test
    void forceBarShowsPowerChargeCooldownAndMessage() {
        d.selectedPower = "push";
        d.ulti = 7;
        game.tick(10);
        // The trailing newline anchors the end of the bar line, so extra text after the charge
        // would fail the check.
        assertTrue(game.seen().contains("[bar] 💨 Force Push │ ⚡▮▮▮▮▯▯▯▯▯▯ 7/20\n"));
        Game.use(p);
        game.tick(20);
        // Twenty ticks after a push, the bar leads with the remaining cooldown and repeats it at
        // the end.
        assertTrue(game.seen().contains("[bar] ⏳ Cooldown: 2sec │ 💨 Force Push │ ⚡▮▮▮▮▯▯▯▯▯▯ 7/20 ⏳2s\n"));
        game.tick(40);
        assertTrue(game.seen().contains("[bar] ✓ Power ready! │ 💨 Force Push │ ⚡▮▮▮▮▯▯▯▯▯▯ 7/20\n"));
        d.ulti = 25; // a charge past the cap, as a save file may hold
        game.tick(10);
        assertTrue(game.seen().contains("│ 💨 Force Push │ ⚡ULTI READY\n"));
    }
}
