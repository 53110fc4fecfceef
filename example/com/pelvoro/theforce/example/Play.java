/*
 * Loads the mod and keeps its creative-tab item lists, starts a server on a world folder, logs one
 * operator player in, then reads standard input line by line until end of input or a line that
 * trims to "quit". Each line that is not blank and does not start with "#" is echoed after "> "
 * and handed to act. act either sends the line to the command dispatcher or maps its first word to
 * a player action. Any RuntimeException is printed as one "[error]" line and the loop goes on.
 * main reassigns the player from act's result because relog replaces the logged-in player, and it
 * logs out whichever player is current before the server stops.
 */
package com.pelvoro.theforce.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.pelvoro.theforce.ModRegistry;
import com.pelvoro.theforce.TheForce;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The host's part, on the stand-in game in stubs/: loads the mod, starts a server on a world
 * folder, logs one player in and plays the actions read from standard input, one a line.
 * Arguments: [world folder, default "world"] [player name, default "Player"].
 */
public final class Play {
    private Play() {}

    public static void main(String[] args) throws Exception {
        // The returned map is used only by the "tabs" action.
        Map<ResourceKey<CreativeModeTab>, List<Item>> tabs = ModLoader.load(TheForce.class);
        // The world folder path is taken as given, so a relative name resolves against the working
        // directory; server output goes to standard out.
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "world"), System.out);
        server.start();
        String name = args.length > 1 ? args[1] : "Player";
        ServerPlayer player = server.getPlayerList().login(name);
        // The player owns the world, as in singleplayer with cheats on, so may run /theforce.
        server.getPlayerList().op(player);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The quit check trims first, so " quit " ends the session too; a null from readLine at
        // end of input also ends it.
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            line = line.trim();
            // Skipped lines are not echoed, so a script fed on standard input can hold blank lines
            // and "#" comments.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // Only RuntimeException is caught, which covers the IllegalArgumentExceptions thrown
            // in act, a NumberFormatException from a bad number and an
            // ArrayIndexOutOfBoundsException from a missing argument, so one bad line never ends
            // the session.
            try {
                // The result must replace the current player: after "relog" the old object is
                // logged out and only the returned one is online.
                player = act(server, player, tabs, line);
            } catch (RuntimeException e) {
                System.out.println("[error] " + e.getMessage());
            }
        }
        // Uses the current player, which differs from the first login if the script relogged.
        server.getPlayerList().logout(player);
        server.stop();
    }

    /** Plays one action; returns the player, who is a new login after relog. */
    private static ServerPlayer act(MinecraftServer server, ServerPlayer p,
                                    Map<ResourceKey<CreativeModeTab>, List<Item>> tabs, String line) {
        // The whole line, slash included, goes to the dispatcher with this player as source, so
        // permission checks see the operator status granted in main.
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), line);
            return p;
        }
        // The line was trimmed in main, so a[0] is the action word; reading an argument that was
        // not given throws and is reported by main.
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "hold" -> hold(p, a[1]);
            // Posts the same event a right click with the main hand raises, so the mod's handlers
            // react as to a real use.
            case "use" -> NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND));
            case "attack" -> {
                // The target is the nearest living entity within 6 blocks and 60 degrees of the
                // look direction, as computed in target.
                Entity target = target(p);
                if (target == null) throw new IllegalArgumentException("nothing to attack within 6 blocks in front");
                NeoForge.EVENT_BUS.post(new AttackEntityEvent(p, target));
            }
            // One case covers both words; the flag is true only for "sneak".
            case "sneak", "unsneak" -> p.setShiftKeyDown(a[0].equals("sneak"));
            // Does nothing while airborne, so repeated "jump" lines do not stack jumps.
            case "jump" -> { if (p.onGround()) p.jumpFromGround(); }
            // First number is yaw, second is pitch, both in degrees.
            case "look" -> { p.setYRot(Float.parseFloat(a[1])); p.setXRot(Float.parseFloat(a[2])); }
            case "tp" -> p.teleportTo(num(a[1]), num(a[2]), num(a[3]));
            // Keeps the coordinates and only changes the level, which is found by the path of its
            // dimension identifier without namespace.
            case "dim" -> p.teleportTo(level(server, a[1]), p.getX(), p.getY(), p.getZ());
            // The zombie goes into the player's current level, at the given coordinates.
            case "summon" -> p.level().addFreshEntity(new Zombie(p.level(), num(a[1]), num(a[2]), num(a[3])));
            case "click" -> {
                // containerMenu is null when nothing is open, so this check turns a
                // NullPointerException into a readable error.
                if (p.containerMenu == null) throw new IllegalArgumentException("no menu is open");
                // Button 0 with PICKUP acts as a left click on the given slot index.
                p.containerMenu.clicked(Integer.parseInt(a[1]), 0, ContainerInput.PICKUP, p);
            }
            case "drop" -> {
                ItemStack stack = p.getMainHandItem();
                if (stack.isEmpty()) throw new IllegalArgumentException("the main hand is empty");
                // The slot is cleared before the stack is spawned, so the same ItemStack is never
                // both in the inventory and on the ground.
                p.getInventory().setItem(p.getInventory().getSelectedSlot(), ItemStack.EMPTY);
                // Starts 0.3 below eye height and moves at 0.3 times the unit look vector.
                ItemEntity thrown = new ItemEntity(p.level(), p.getX(), p.getEyePosition().y - 0.3, p.getZ(), stack);
                thrown.setDeltaMovement(p.getLookAngle().scale(0.3));
                p.level().addFreshEntity(thrown);
            }
            // Runs n ticks in a row; zero or a negative count runs none.
            case "tick" -> { for (int i = Integer.parseInt(a[1]); i > 0; i--) server.tick(); }
            // Prints one line per tab: its identifier, then the item names joined with ", ".
            case "tabs" -> tabs.forEach((key, items) -> System.out.println(key.identifier() + ": "
                    + items.stream().map(Item::toString).collect(Collectors.joining(", "))));
            case "status" -> status(server, p);
            case "relog" -> {
                server.getPlayerList().logout(p);
                // The new login takes the old name; main keeps the returned object from here on.
                return server.getPlayerList().login(p.getName().getString());
            }
            default -> throw new IllegalArgumentException("unknown action: " + a[0]);
        }
        // Every action except relog keeps the same player object.
        return p;
    }

    /** Selects the slot holding the item, or puts one in the selected slot, as in creative. */
    private static void hold(ServerPlayer p, String name) {
        // Looks the name up in the mod's item map, so vanilla item names are refused.
        Item item = ModRegistry.ITEMS.get(name);
        if (item == null) throw new IllegalArgumentException("no such item: " + name);
        Inventory inv = p.getInventory();
        // Scans slots in index order, so when the item sits in several slots the lowest index is
        // selected.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).is(item)) {
                inv.setSelectedSlot(i);
                return;
            }
        }
        // No slot holds the item, so whatever is in the selected slot is overwritten by a one-item
        // stack.
        inv.setItem(inv.getSelectedSlot(), new ItemStack(item));
    }

    /** The nearest entity within 6 blocks, less than 60 degrees off the look. */
    private static Entity target(ServerPlayer p) {
        Entity best = null;
        // Starting at 6 limits hits to 6 blocks from the eyes; it then shrinks to each accepted
        // distance, so only nearer entities replace the best.
        double bestD = 6;
        // The box is the player's box grown by 6 each way; the player itself and dead entities are
        // left out.
        for (Entity e : p.level().getEntities(p, p.getBoundingBox().inflate(6), Entity::isAlive)) {
            // Aims at the entity's mid-height. Example: a zombie 4 blocks straight ahead with its
            // middle at eye level gives a length of 4 and a dot product of 1, so it is taken and
            // bestD becomes 4.
            Vec3 to = e.position().add(0, e.getBbHeight() / 2, 0).subtract(p.getEyePosition());
            // A dot product above 0.5 between unit vectors means less than 60 degrees apart; with
            // "<=", a later entity at exactly the same distance replaces the earlier one.
            if (to.length() <= bestD && to.normalize().dot(p.getLookAngle()) > 0.5) {
                best = e;
                bestD = to.length();
            }
        }
        return best;
    }

    private static ServerLevel level(MinecraftServer server, String name) {
        // Returns the first level whose dimension identifier path equals the name.
        for (ServerLevel l : server.getAllLevels()) if (l.dimension().identifier().path().equals(name)) return l;
        throw new IllegalArgumentException("no such dimension: " + name);
    }

    /**
     * A malformed number throws NumberFormatException, which main reports as an error line.
     */
    private static double num(String s) { return Double.parseDouble(s); }

    /** Printed through the server, which drops the colour codes as a player's screen would. */
    private static void status(MinecraftServer server, ServerPlayer p) {
        // One summary line: position, dimension, health, game mode, sneaking when set, and active
        // effects.
        server.print(p.getName().getString() + " at " + p.position() + " in " + p.level().dimension().identifier()
                + ", health " + p.getHealth() + "/" + p.getMaxHealth() + ", " + p.gameMode()
                + (p.isShiftKeyDown() ? ", sneaking" : "") + ", effects " + p.getActiveEffects());
        server.print("  holding " + p.getMainHandItem() + "; inventory:");
        // Lists only slots that are not empty, each with its index.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++)
            if (!p.getInventory().getItem(i).isEmpty()) server.print("    " + i + ": " + p.getInventory().getItem(i));
        // Covers every entity in the player's level except the player. Living entities add health
        // and effects; dropped items add their stack.
        for (Entity e : p.level().getAllEntities()) {
            if (e == p) continue;
            StringBuilder s = new StringBuilder(e.getClass().getSimpleName() + " \"" + e.getName().getString()
                    + "\" tags " + e.entityTags() + " at " + e.position());
            if (e instanceof LivingEntity le)
                s.append(", health ").append(le.getHealth()).append("/").append(le.getMaxHealth())
                        .append(", effects ").append(le.getActiveEffects());
            if (e instanceof ItemEntity ie) s.append(", ").append(ie.getItem());
            server.print("  " + s);
        }
    }
}
