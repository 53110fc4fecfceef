/*
 * Acts as the mod's entry point: it hooks the registries and setup onto the mod bus, then
 * registers itself on the NeoForge game bus to send server-side events to the helper systems. A
 * tick-based delay queue lets code run work a set number of server ticks later. `schedule` fills
 * the queue and `onServerTick` drains it after each tick, before `TickLoops` runs. Item
 * right-clicks and attacks are sent on according to the held mod item, and their exceptions go to
 * `logOnce` instead of propagating. Login, logout and a `/theforce` admin command tree read and
 * edit `ForceData` directly.
 */
package com.pelvoro.theforce;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(TheForce.MODID)
public class TheForce {

    public static final String MODID = "theforce";
    public static final String TEMP_ENTITY_TAG = "theforce.temp";
    public static final Logger LOGGER = LoggerFactory.getLogger("TheForce");

    /* ------------------------------------------------------------------ */
    /* Gecikmis is kuyrugu (tick-tabanli)                                  */
    /* ------------------------------------------------------------------ */
    private record ScheduledTask(int[] ticksLeft, Runnable task) {}

    /**
     * Shared by `schedule` and `onServerTick` and guarded by locking on the list itself. Each task
     * keeps its countdown in a one-element array so the record's counter can be decremented in
     * place.
     */
    private static final List<ScheduledTask> scheduled = new ArrayList<>();

    /** {@code task}'i {@code ticks} sunucu tick'i sonra calistirir. */
    public static void schedule(int ticks, Runnable task) {
        synchronized (scheduled) {
            // The countdown is decremented before it is checked, so `schedule(10, …)` runs on the
            // tenth tick after. `schedule(0, …)` and negative delays still wait for the next tick
            // (0 becomes -1, which is <= 0).
            scheduled.add(new ScheduledTask(new int[]{ticks}, task));
        }
    }

    /** Tick/item handler'larindaki istisnalari oyunu cokertmeden, ilk 5 tanesini logla. */
    private static int errorCount = 0;

    public static void logOnce(String where, Throwable e) {
        // The post-increment makes calls one to five log with a stack trace (counter 0–4 before
        // the check). On the sixth call the counter is 5, so `5 < 5` fails and the counter becomes
        // 6, which prints the suppression note once. Later calls log nothing.
        if (errorCount++ < 5) {
            LOGGER.error("[TheForce] {} icinde hata", where, e);
        } else if (errorCount == 6) {
            LOGGER.error("[TheForce] Daha fazla hata gizleniyor.");
        }
    }

    public TheForce(IEventBus modEventBus, ModContainer modContainer) {
        // Kayitlar
        ModRegistry.ITEM_REG.register(modEventBus);
        ModRegistry.BLOCK_REG.register(modEventBus);

        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(ModRegistry::addToCreativeTab);

        // Registers this instance so its `@SubscribeEvent` instance methods receive game-bus
        // events. The registry and setup listeners above go on the mod bus instead.
        NeoForge.EVENT_BUS.register(this);

        LOGGER.info("The Force activated — may it be with you.");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // `enqueueWork` defers `fillItemMap` so it runs serially on the main thread rather than
        // alongside other mods' parallel setup.
        event.enqueueWork(ModRegistry::fillItemMap);
    }

    /* ------------------------------------------------------------------ */
    /* Yasam dongusu                                                       */
    /* ------------------------------------------------------------------ */

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Persistent per-player data is loaded once the server has started and saved again when it
        // stops.
        ForceData.load(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        ForceData.save();
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Suresi dolan isleri kuyruktan al, kilit disinda calistir
        List<ScheduledTask> due = new ArrayList<>();
        // Due tasks are only collected and removed under the lock. They are run after it is
        // released, because a task that calls `schedule` (such as the nested holocron spawn on
        // login) would otherwise modify the list during iteration. A task added this way begins
        // counting on the next tick.
        synchronized (scheduled) {
            Iterator<ScheduledTask> it = scheduled.iterator();
            while (it.hasNext()) {
                ScheduledTask t = it.next();
                if (--t.ticksLeft()[0] <= 0) {
                    due.add(t);
                    it.remove();
                }
            }
        }
        for (ScheduledTask t : due) {
            // Each task gets its own try block, so one failing task does not stop the rest of the
            // due tasks from running.
            try { t.task().run(); } catch (Throwable e) { logOnce("zamanlanmis gorev", e); }
        }

        // Runs every server tick after the scheduled tasks.
        try { TickLoops.tick(event.getServer()); } catch (Throwable e) { logOnce("tick dongusu", e); }
    }

    /* ------------------------------------------------------------------ */
    /* Item kullanimi                                                      */
    /* ------------------------------------------------------------------ */

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only the logical server acts. The client-side copy of the event is ignored.
        if (event.getLevel().isClientSide()) return;
        // Yalniz ana el
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        // A null value means the held item is not one of this mod's items, and the click passes
        // through untouched.
        String held = ModRegistry.heldModItem(sp);
        if (held == null) return;

        try {
            // The order of these checks sets the behaviour. Sneak with the force item always opens
            // the menu, and blasters fire whether sneaking or not. After that, sneaking returns
            // without cancelling, so a sneaked click with a saber falls through to vanilla
            // handling.
            if (held.equals("force") && sp.isShiftKeyDown()) {
                ForceMenus.showMenu(sp);
                // Cancelling stops the vanilla item use from also running for the same click.
                event.setCanceled(true);
                return;
            }
            if (ModRegistry.isBlaster(held)) {
                BlasterSystem.fireBlaster(sp, held);
                event.setCanceled(true);
                return;
            }
            if (sp.isShiftKeyDown()) return;
            if (ModRegistry.isSaber(held)) {
                SaberSystem.startSpin(sp, held);
                event.setCanceled(true);
                return;
            }
            if (held.equals("force")) {
                // With no power selected (for example right after `reset_powers`), the force item
                // opens the menu instead of casting.
                String power = ForceData.of(sp).selectedPower;
                if (power != null) PowerExec.usePower(sp, power);
                else ForceMenus.showMenu(sp);
                event.setCanceled(true);
            }
        } catch (Throwable e) {
            logOnce("item kullanimi", e);
        }
    }

    @SubscribeEvent
    public void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        try {
            // Holocron vurusu once kontrol edilir
            String tag = HolocronSystem.holocronTag(event.getTarget());
            if (tag != null) {
                HolocronSystem.onHolocronHit(sp, event.getTarget(), tag);
                event.setCanceled(true);
                return;
            }
            String held = ModRegistry.heldModItem(sp);
            if (ModRegistry.isSaber(held)) SaberSystem.onSaberHit(sp, event.getTarget(), held);
        } catch (Throwable e) {
            logOnce("varlik vurusu", e);
        }
    }

    /* ------------------------------------------------------------------ */
    /* Oyuncu dongusu                                                      */
    /* ------------------------------------------------------------------ */

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;

        // Ilk giris takibi
        boolean firstTime = !ForceData.of(p).welcomed;
        if (firstTime) {
            ForceData.of(p).welcomed = true;
            ForceData.markDirty();
        }

        // Seviye buff'lari
        schedule(10, () -> PowerExec.applyLevelEffects(p));

        // Force item'i her giriste garanti altina al
        schedule(60, () -> ForceItemGuard.ensureForceItem(p));

        if (firstTime) {
            // Karsilama mesaji (2sn sonra)
            schedule(40, () -> {
                // These messages are sent forty ticks after the first login.
                p.sendSystemMessage(Component.literal("§6§l✦ The Force Activated! ✦"));
                p.sendSystemMessage(Component.literal("§7The §6Force item §7has been given to you — it cannot be lost"));
                p.sendSystemMessage(Component.literal("§7Force item §f+ Sneak+RightClick §7→ power menu"));
                p.sendSystemMessage(Component.literal("§7Explore to find §bJedi§7/§cSith§7/§dMaster §7Holocrons to unlock powers"));

                // Mesajdan ~5sn sonra yakinda holocron belirsin
                schedule(100, () -> { if (p.isAlive()) HolocronSystem.trySpawnHolocron(p); });
            });
        }
    }

    @SubscribeEvent
    public void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        // Per-player transient state is dropped on logout, and persistent data is written only if
        // something marked it dirty.
        ForceState.clearPlayer(event.getEntity().getUUID());
        ForceData.saveIfDirty();
    }

    /* ------------------------------------------------------------------ */
    /* Komutlar — /theforce <alt>                                          */
    /* ------------------------------------------------------------------ */

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The root's `requires` also gates every subcommand below it, so the caller must be a
        // player with permission level 2.
        event.getDispatcher().register(
                Commands.literal("theforce")
                        .requires(src -> src.isPlayer() && src.hasPermission(2))
                        .then(sub("help", p -> {
                            p.sendSystemMessage(Component.literal("§6§l✦ The Force — admin komutlari"));
                            for (String line : new String[]{
                                    "§e/theforce unlock_all §8— tum gucler + Feel The Force",
                                    "§e/theforce reset_powers §8— sadece push+pull kalir",
                                    "§e/theforce add_xp [miktar] §8— 3 track'e XP (varsayilan 100)",
                                    "§e/theforce reset_xp §8— XP ve seviye buff'lari sifirla",
                                    "§e/theforce master_all §8— tum gucler Lv.2",
                                    "§e/theforce reset_mastery §8— tum gucler Lv.1",
                                    "§e/theforce fill_ulti §8— ultimate barini doldur",
                                    "§e/theforce spawn_jedi|spawn_sith|spawn_master §8— onune holocron",
                                    "§e/theforce find_holocron §8— dogal spawn'i zorla"}) {
                                p.sendSystemMessage(Component.literal(line));
                            }
                        }))

                        .then(sub("unlock_all", p -> {
                            for (String pw : ForceConstants.LIGHT_POWERS) ForceData.unlockPower(p, pw);
                            for (String pw : ForceConstants.DARK_POWERS) ForceData.unlockPower(p, pw);
                            // Besides the light and dark lists, "feel" is unlocked separately.
                            ForceData.unlockPower(p, "feel");
                            Util.hud(p, "§6All powers unlocked");
                        }))

                        .then(sub("reset_powers", p -> {
                            ForceData.PlayerData d = ForceData.of(p);
                            d.unlocked.clear();
                            // Unlocks go back to the starter set, and clearing `selectedPower`
                            // makes the next force-item use open the menu.
                            d.unlocked.addAll(ForceConstants.STARTER_POWERS);
                            d.selectedPower = null;
                            ForceData.markDirty();
                            Util.hud(p, "§ePowers reset");
                        }))

                        .then(Commands.literal("add_xp")
                                .executes(ctx -> addXpCmd(ctx.getSource(), 100))
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> addXpCmd(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "amount")))))

                        .then(sub("fill_ulti", p -> {
                            ForceData.of(p).ulti = ForceConstants.ULTI_MAX;
                            ForceData.markDirty();
                            Util.hud(p, "§6⚡ Ultimate filled");
                        }))

                        .then(sub("reset_xp", p -> {
                            ForceData.of(p).xp.clear();
                            ForceData.markDirty();
                            // Clearing XP alone would leave the old level buffs active, so they
                            // are removed here as well.
                            PowerExec.clearLevelEffects(p);
                            Util.hud(p, "§eXP reset to 0");
                        }))

                        .then(sub("master_all", p -> {
                            ForceData.PlayerData d = ForceData.of(p);
                            // Mastery is stored as a use count. Setting every power's count to the
                            // threshold is what moves it to level 2, and clearing the map in
                            // `reset_mastery` moves it back to level 1.
                            for (String pw : ForceConstants.ALL_POWERS) d.uses.put(pw, ForceConstants.POWER_MASTERY_THRESHOLD);
                            ForceData.markDirty();
                            Util.hud(p, "§6§l⬆ ALL POWERS → §e§lLevel 2");
                            Util.sound(p, Util.S_LEVELUP, 1.2f, 0.8f);
                        }))

                        .then(sub("reset_mastery", p -> {
                            ForceData.of(p).uses.clear();
                            ForceData.markDirty();
                            Util.hud(p, "§eAll powers reset to §fLevel 1");
                        }))

                        .then(sub("spawn_jedi", p -> HolocronSystem.spawnInFront(p, HolocronSystem.TAG_JEDI)))
                        .then(sub("spawn_sith", p -> HolocronSystem.spawnInFront(p, HolocronSystem.TAG_SITH)))
                        .then(sub("spawn_master", p -> HolocronSystem.spawnInFront(p, HolocronSystem.TAG_MASTER)))

                        .then(sub("find_holocron", p -> {
                            // `trySpawnHolocron` reports failure through its return value, which
                            // is the only case where feedback is shown.
                            if (!HolocronSystem.trySpawnHolocron(p))
                                Util.hud(p, "§cNo suitable spot found nearby — move and retry");
                        }))
        );
    }

    /** Oyuncu olarak calisan alt komut kurucusu. */
    private static LiteralArgumentBuilder<CommandSourceStack> sub(String name,
                                                                  Consumer<ServerPlayer> action) {
        return Commands.literal(name).executes(ctx -> {
            // For a source that is not a player, `getPlayerOrException` throws a
            // `CommandSyntaxException`, which Brigadier reports as a command error. Returning 1
            // marks success.
            ServerPlayer p = ctx.getSource().getPlayerOrException();
            action.accept(p);
            return 1;
        });
    }

    /**
     * Without an argument this is called with 100. `IntegerArgumentType.integer(1)` rejects
     * amounts below 1 before this method is reached.
     */
    private static int addXpCmd(CommandSourceStack src, int amount)
            throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        ForceData.PlayerData d = ForceData.of(p);
        for (String t : new String[]{"force", "light", "dark"})
            d.xp.put(t, d.getXP(t) + amount);
        ForceData.markDirty();
        // Re-applied straight away so buffs match the new XP without waiting for a relog.
        PowerExec.applyLevelEffects(p);
        Util.hud(p, "§6+" + amount + " XP (all tracks)");
        return 1;
    }
}
