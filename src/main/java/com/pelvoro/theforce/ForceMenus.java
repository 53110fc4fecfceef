/*
 * Builds 54-slot chest screens filled with display-only icons and turns slot clicks into actions
 * instead of item moves. showMenu is the entry screen. Its slot 0 opens showStatsHub, which leads
 * to showStatistics and showForceLevels, and each of these has a back button that returns up the
 * chain. Every screen goes through open, which wraps a ClickMenu around a fresh SimpleContainer
 * and a per-screen click lambda. Handlers fetch the player's data again with ForceData.of at click
 * time, call ForceData.markDirty after changing it, and reopen the same screen so the icons show
 * the new values.
 */
package com.pelvoro.theforce;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * Chest-GUI menus (main menu, statistics hub, ranks &amp; settings, force levels). Each button's
 * action is a lambda passed in directly.
 */
public final class ForceMenus {
    private ForceMenus() {}

    /** A chest GUI that routes its (inert) slot clicks through a callback. */
    static class ClickMenu extends ChestMenu {
        /**
         * Receives the raw container slot index and the clicking player; a null handler is
         * tolerated and turns every click into a no-op.
         */
        private final BiConsumer<Integer, ServerPlayer> handler;

        ClickMenu(int id, Inventory inv, Container c, BiConsumer<Integer, ServerPlayer> handler) {
            // Six rows of nine give container slots 0-53, and the player inventory slots follow
            // them, which is why clicked caps slot ids below 54.
            super(MenuType.GENERIC_9x6, id, inv, c, 6);
            this.handler = handler;
        }

        /**
         * Does not call super, so no stack is ever moved, picked up or dropped. Negative ids, such
         * as clicks outside the window, and ids of 54 or more, which are the player's own
         * inventory, are ignored, as are clicks from players that are not ServerPlayer.
         */
        @Override public void clicked(int slotId, int button, ContainerInput type, Player player) {
            if (slotId >= 0 && slotId < 54 && player instanceof ServerPlayer sp && handler != null) {
                handler.accept(slotId, sp);
            }
        }
        /**
         * Returning empty makes shift-click move nothing.
         */
        @Override public ItemStack quickMoveStack(Player p, int i) { return ItemStack.EMPTY; }
        /**
         * Always valid, so the screen is never closed for distance; it stays open until the player
         * or a handler closes or replaces it.
         */
        @Override public boolean stillValid(Player p) { return true; }
    }

    /**
     * The provider lambda builds the ClickMenu only when openMenu asks for it, passing the window
     * id and the player's inventory, with the same container and handler captured. Opening a new
     * screen this way replaces the one on display, which is how the handlers navigate and refresh.
     */
    private static void open(ServerPlayer p, String title, Container c,
                             BiConsumer<Integer, ServerPlayer> handler) {
        SimpleMenuProvider prov = new SimpleMenuProvider(
                (id, inv, pl) -> new ClickMenu(id, inv, c, handler),
                Component.literal(title)
        );
        p.openMenu(prov);
    }

    /**
     * Builds a named display item. Lore is attached only when the list is non-null and non-empty,
     * so null skips it. A true glint forces the enchantment shimmer, and false leaves the item's
     * default.
     */
    private static ItemStack icon(Item item, String name, List<String> lore, boolean glint) {
        ItemStack s = new ItemStack(item);
        s.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        if (lore != null && !lore.isEmpty()) {
            List<Component> lines = new ArrayList<>();
            for (String l : lore) lines.add(Component.literal(l));
            s.set(DataComponents.LORE, new ItemLore(lines));
        }
        if (glint) s.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return s;
    }

    public static void showMenu(ServerPlayer p) {
        ForceData.PlayerData d = ForceData.of(p);
        SimpleContainer c = new SimpleContainer(54);
        // Falls back to the raw power id when it has no label, and to fixed text when nothing is
        // selected.
        String cur = d.selectedPower != null
                ? ForceConstants.POWER_LABELS.getOrDefault(d.selectedPower, d.selectedPower) : "Not Selected";

        List<String> slotsLore = new ArrayList<>();
        slotsLore.add("§7Active Power: §e" + cur);
        // Null quick slots and slots naming powers outside the unlocked set are dropped, so the
        // summary lists only usable entries, in slot order.
        List<String> qs = d.quickSlots.stream().filter(n -> n != null && d.unlocked.contains(n)).toList();
        slotsLore.add(qs.isEmpty() ? "§8⚡ Quick Slots: none set"
                : "§6⚡ Slots: §r" + String.join(" §8→ §r",
                qs.stream().map(ForceConstants.POWER_LABELS::get).toList()));
        slotsLore.add("§8Sneak+RightClick opens menu · Sneak+Jump cycles");

        c.setItem(0, icon(Items.BOOK, "§6§l⊙ STATISTICS §r§8[Ranks · Progress · Settings]", slotsLore, true));

        // Powers fill slots 9 onward in ALL_POWERS order, and the click handler maps slot - 9 back
        // to the same index, so the layout and the handler must stay in step.
        for (int i = 0; i < ForceConstants.ALL_POWERS.size(); i++) {
            String power = ForceConstants.ALL_POWERS.get(i);
            boolean unlocked = d.unlocked.contains(power);
            boolean selected = power.equals(d.selectedPower);
            ItemStack s;
            if (unlocked) {
                s = icon(ForceConstants.LIGHT_POWERS.contains(power) ? Items.GLOWSTONE_DUST : Items.GUNPOWDER,
                        ForceConstants.POWER_LABELS.get(power),
                        List.of(ForceConstants.POWER_DESCS.get(power),
                                selected ? "§a✔ Selected" : "§8Click to select"),
                        selected);
            } else {
                // A locked power hides its name behind a generic paper icon.
                s = icon(Items.PAPER, "§8🔒 §7??? §8[LOCKED]", List.of("§8Find a Holocron to unlock"), false);
            }
            c.setItem(9 + i, s);
        }

        boolean feelUnlocked = d.unlocked.contains("feel");
        // Slot 49 shows the toggle only once "feel" is unlocked, and its glint mirrors feelOn.
        c.setItem(49, feelUnlocked
                ? icon(Items.NETHER_STAR, d.feelOn ? "§6✦ Feel The Force §a[ON]" : "§6✦ Feel The Force §8[OFF]",
                List.of("§7Tap to toggle passive powers"), d.feelOn)
                : icon(Items.PAPER, "§8🔒 ✦ Feel The Force §8[LOCKED]",
                List.of("§8Unlock all powers + Master Holocron"), false));

        // The handler reads data for the clicking player rather than using the captured d, so it
        // acts on current state.
        open(p, "§6✦ The Force ✦", c, (slot, sp) -> {
            ForceData.PlayerData dd = ForceData.of(sp);
            if (slot == 0) { showStatsHub(sp); return; }
            if (slot >= 9 && slot < 9 + ForceConstants.ALL_POWERS.size()) {
                String power = ForceConstants.ALL_POWERS.get(slot - 9);
                // The hint picks the side by list membership, checking light first and then dark;
                // any other power is treated as Master.
                if (!dd.unlocked.contains(power)) {
                    String side = ForceConstants.LIGHT_POWERS.contains(power) ? "§bJedi §7(Overworld)"
                            : ForceConstants.DARK_POWERS.contains(power) ? "§cSith §7(Nether)" : "§dMaster §7(End)";
                    Util.hud(sp, "§cLocked — find " + side + " §cHolocron");
                    return;
                }
                dd.selectedPower = power;
                ForceData.markDirty();
                Util.hud(sp, ForceConstants.POWER_LABELS.get(power) + " §7selected");
                // Selecting a power closes the screen instead of refreshing it.
                sp.closeContainer();
                return;
            }
            if (slot == 49) {
                if (!dd.unlocked.contains("feel")) {
                    Util.hud(sp, "§cLocked — master all powers, then find a Master Holocron");
                    return;
                }
                dd.feelOn = !dd.feelOn;
                ForceData.markDirty();
                // Turning the toggle off removes the three passive effects at once; turning it on
                // adds nothing here.
                if (!dd.feelOn) {
                    Util.removeEffect(sp, Util.FX_SLOWFALL);
                    Util.removeEffect(sp, Util.FX_SPEED);
                    Util.removeEffect(sp, Util.FX_JUMP);
                }
                Util.hud(sp, dd.feelOn ? "§6✦ Feel The Force §aON" : "§6✦ Feel The Force §8OFF");
                // Reopens the main menu so the slot 49 label and glint show the new state.
                showMenu(sp);
            }
        });
    }

    public static void showStatsHub(ServerPlayer p) {
        SimpleContainer c = new SimpleContainer(54);
        c.setItem(20, icon(Items.COMPARATOR, "§6§l⚙ Ranks & Settings",
                List.of("§8Skill ranks · cooldown · quick slots"), false));
        c.setItem(24, icon(Items.WRITABLE_BOOK, "§b§l📊 Force Levels",
                List.of("§8Per-power mastery (Lv.1 → Lv.2)"), false));
        c.setItem(49, icon(Items.ARROW, "§8« Back", null, false));
        // Only slots 20, 24 and 49 react, and every other click does nothing.
        open(p, "§6⊙ Statistics", c, (slot, sp) -> {
            if (slot == 20) showStatistics(sp);
            else if (slot == 24) showForceLevels(sp);
            else if (slot == 49) showMenu(sp);
        });
    }

    public static void showForceLevels(ServerPlayer p) {
        ForceData.PlayerData d = ForceData.of(p);
        SimpleContainer c = new SimpleContainer(54);
        // Only unlocked powers are listed, in ALL_POWERS order, packed from slot 0.
        List<String> unlocked = ForceConstants.ALL_POWERS.stream().filter(d.unlocked::contains).toList();
        int maxed = 0;
        int i = 0;
        for (String power : unlocked) {
            int uses = d.getUses(power);
            boolean lv2 = uses >= ForceConstants.POWER_MASTERY_THRESHOLD;
            if (lv2) maxed++;
            // Draws a ten-segment bar, rounded and capped. For example, with a threshold of 50, 23
            // uses give 23/50*10 = 4.6, which rounds to 5 filled and 5 empty. The cap keeps larger
            // counts at 10.
            int filled = Math.min(10, Math.round(uses / (float) ForceConstants.POWER_MASTERY_THRESHOLD * 10));
            String bar = lv2
                    ? "§e▰▰▰▰▰▰▰▰▰▰ §6§lMASTERED"
                    : "§b" + "▰".repeat(filled) + "§8"
                      + "▱".repeat(10 - filled) + " §7" + uses + "/50";
            c.setItem(i++, icon(lv2 ? Items.ENCHANTED_BOOK : Items.BOOK,
                    ForceConstants.POWER_LABELS.get(power) + " §7[" + (lv2 ? "§e§lLv.2§7" : "Lv.1") + "]",
                    List.of(bar), lv2));
            // Stops after 45 icons so that slots 45-53 stay free for the summary and the back
            // button.
            if (i >= 45) break;
        }
        c.setItem(45, icon(Items.PAPER, "§7Mastered: §e" + maxed + "§7/§f" + unlocked.size(),
                List.of("§8Use a power 50× to reach §eLv.2"), false));
        c.setItem(53, icon(Items.ARROW, "§8« Back", null, false));
        open(p, "§b📊 Force Levels", c, (slot, sp) -> { if (slot == 53) showStatsHub(sp); });
    }

    public static void showStatistics(ServerPlayer p) {
        ForceData.PlayerData d = ForceData.of(p);
        SimpleContainer c = new SimpleContainer(54);

        c.setItem(10, rankItem(d, "force", Items.NETHER_STAR, "§e✦ Force Master", "§e"));
        c.setItem(12, rankItem(d, "light", Items.GLOWSTONE_DUST, "§b☀ Light Side", "§b"));
        c.setItem(14, rankItem(d, "dark", Items.GUNPOWDER, "§c☾ Dark Side", "§c"));

        // The total counts each power in ALL_POWERS plus the separate "feel" unlock, and
        // unlockedCount is built the same way so the two figures agree.
        int totalCount = ForceConstants.ALL_POWERS.size() + 1;
        int unlockedCount = (int) ForceConstants.ALL_POWERS.stream().filter(d.unlocked::contains).count()
                + (d.unlocked.contains("feel") ? 1 : 0);
        c.setItem(16, icon(Items.MAP, "§7Powers: §f" + unlockedCount + "§7/§f" + totalCount + " unlocked",
                List.of(d.unlocked.contains("feel") ? "§6✦ Feel The Force §a✓" : "§8✦ Feel The Force §7— unlock all + Master Holocron"),
                false));

        c.setItem(28, icon(Items.LEVER, d.reloadEnabled ? "§fReload §a[ON]" : "§fReload §8[OFF]",
                List.of("§8Power cooldown on/off"), d.reloadEnabled));
        c.setItem(30, icon(Items.REDSTONE_TORCH, "§c− 1s", List.of("§8Decrease cooldown"), false));
        // The range text matches the clamps in the click handler below.
        c.setItem(31, icon(Items.CLOCK, "§fCooldown: §e" + d.reloadSeconds + "s", List.of("§8Range: 3-30s"), false));
        c.setItem(32, icon(Items.GLOWSTONE_DUST, "§a+ 1s", List.of("§8Increase cooldown"), false));

        // Reads indexes 0-2 of quickSlots, so the list must hold at least three entries; null
        // entries are allowed. A slot naming a power that is no longer unlocked shows as empty.
        for (int slotN = 0; slotN < 3; slotN++) {
            String power = d.quickSlots.get(slotN);
            boolean set = power != null && d.unlocked.contains(power);
            c.setItem(39 + slotN, icon(set ? Items.BLAZE_POWDER : Items.PAPER,
                    "§6⚡ Quick Slot §f" + (slotN + 1) + "§8: " + (set ? ForceConstants.POWER_LABELS.get(power) : "§8— empty —"),
                    List.of("§8Click to cycle through unlocked powers"), set));
        }
        c.setItem(53, icon(Items.ARROW, "§8« Back", null, false));

        open(p, "§6⊙ Statistics & Settings", c, (slot, sp) -> {
            ForceData.PlayerData dd = ForceData.of(sp);
            switch (slot) {
                case 28 -> { dd.reloadEnabled = !dd.reloadEnabled; ForceData.markDirty(); showStatistics(sp); }
                // Clamped to 3-30 seconds: at 3, a decrease gives max(3, 2) = 3, and at 30, an
                // increase gives min(30, 31) = 30.
                case 30 -> { dd.reloadSeconds = Math.max(3, dd.reloadSeconds - 1); ForceData.markDirty(); showStatistics(sp); }
                case 32 -> { dd.reloadSeconds = Math.min(30, dd.reloadSeconds + 1); ForceData.markDirty(); showStatistics(sp); }
                // Slots 39-41 map to quick slot indexes 0-2.
                case 39, 40, 41 -> { cycleQuickSlot(sp, dd, slot - 39); showStatistics(sp); }
                case 53 -> showStatsHub(sp);
                default -> { }
            }
        });
    }

    /**
     * Builds one rank icon for an XP track. PowerExec.xpToLevel gives the level that picks the
     * rank name, and nextThreshold decides between a full MAX bar, when it returns null, and a
     * partial one.
     */
    private static ItemStack rankItem(ForceData.PlayerData d, String track, Item item, String title, String barColor) {
        int xp = d.getXP(track);
        int level = PowerExec.xpToLevel(xp);
        // The track's rank-name array needs an entry for every level that xpToLevel can return.
        String rank = ForceConstants.RANK_NAMES.get(track)[level];
        Integer next = PowerExec.nextThreshold(xp);
        String bar;
        String num;
        if (next == null) {
            bar = barColor + "▰▰▰▰▰▰▰▰▰▰";
            num = "§6§lMAX";
        } else {
            // The bar measures progress within the current level, from the previous level's
            // threshold (0 at level 0) up to next. For example, with prev 100, next 300 and xp
            // 200, (200-100)/(300-100)*10 = 5 filled segments. The clamp keeps the count within
            // 0-10 if xp falls outside that span.
            int prev = level == 0 ? 0 : ForceConstants.LEVEL_THRESHOLDS[level - 1];
            int filled = Math.max(0, Math.min(10, Math.round((float) (xp - prev) / (next - prev) * 10)));
            bar = barColor + "▰".repeat(filled) + "§8" + "▱".repeat(10 - filled);
            num = "§7" + xp + "/" + next;
        }
        return icon(item, title + " §7(" + rank + "§7)", List.of(bar + " " + num), false);
    }

    /**
     * Advances a quick slot to the next unlocked power in ALL_POWERS order, with empty as the step
     * after the last power. An empty slot moves to the first unlocked power, and so does a slot
     * holding a power missing from the unlocked list, since indexOf gives -1. For example, with
     * unlocked [a, b], empty becomes a, a becomes b, and b becomes empty; with nothing unlocked,
     * the slot stays empty.
     */
    private static void cycleQuickSlot(ServerPlayer p, ForceData.PlayerData d, int slotN) {
        List<String> unlocked = ForceConstants.ALL_POWERS.stream().filter(d.unlocked::contains).toList();
        String cur = d.quickSlots.get(slotN);
        int idx = cur == null ? -1 : unlocked.indexOf(cur);
        idx++;
        d.quickSlots.set(slotN, idx >= unlocked.size() ? null : unlocked.get(idx));
        ForceData.markDirty();
    }
}
