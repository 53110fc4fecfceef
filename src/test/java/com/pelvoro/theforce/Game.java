package com.pelvoro.theforce;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** The mod on the stand-in host, joined as the example joins it: a started server and what players see. */
final class Game {
    static {
        // Runs once per JVM, at the first use of the class; the checked exception becomes an
        // unchecked one.
        try {
            ModLoader.load(TheForce.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    final MinecraftServer server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int read;

    Game(Path world) {
        // Autoflush, so everything the server prints is in the buffer when seen() reads it.
        server = new MinecraftServer(world, new PrintStream(out, true, StandardCharsets.UTF_8));
        server.start();
    }

    /**
     * Static, so names never repeat across the Game instances of one JVM.
     */
    private static int newcomers;

    /** Logs the player in as an operator, as the example does. */
    ServerPlayer join(String name) {
        ServerPlayer p = server.getPlayerList().login(name);
        server.getPlayerList().op(p);
        return p;
    }

    /** A player no other test of this JVM has used, so none of the mod's per-player state carries over. */
    ServerPlayer newcomer() { return join("Player" + ++newcomers); }

    void command(ServerPlayer p, String command) {
        server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
    }

    void tick(int n) { for (int i = 0; i < n; i++) server.tick(); }

    /** Puts the mod item in the selected slot. */
    static void hold(ServerPlayer p, String item) {
        // Overwrites whatever the selected slot held.
        p.getInventory().setItem(p.getInventory().getSelectedSlot(), new ItemStack(ModRegistry.ITEMS.get(item)));
    }

    static void use(ServerPlayer p) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND));
    }

    static boolean attack(ServerPlayer p, Entity target) {
        // True when a listener cancelled the attack.
        return NeoForge.EVENT_BUS.post(new AttackEntityEvent(p, target)).isCanceled();
    }

    /**
     * Left click with PICKUP; a menu must be open.
     */
    static void click(ServerPlayer p, int slot) { p.containerMenu.clicked(slot, 0, ContainerInput.PICKUP, p); }

    static Zombie zombie(ServerPlayer p, double x, double y, double z) {
        Zombie zombie = new Zombie(p.level(), x, y, z);
        p.level().addFreshEntity(zombie);
        return zombie;
    }

    /** What was printed since the last call. */
    String seen() {
        String all = out.toString(StandardCharsets.UTF_8);
        // read counts characters of the decoded text, not bytes, and the buffer only grows.
        String news = all.substring(read);
        read = all.length();
        return news;
    }
}
