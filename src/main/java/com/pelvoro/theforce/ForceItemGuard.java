package com.pelvoro.theforce;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/** The Force item inventory control and dropped item cleanup. */
public final class ForceItemGuard {
    private ForceItemGuard() {}

    /** Oyuncunun envanterinde (offhand dahil) Force item'ı var mı. */
    public static boolean hasForceItem(ServerPlayer p) {
        Item force = ModRegistry.ITEMS.get("force");
        for (int i = 0; i < p.getInventory().getContainerSize(); i++)
            if (p.getInventory().getItem(i).is(force)) return true;
        return p.getOffhandItem().is(force);
    }

    /** Oyuncu canlıysa ve envanterinde yoksa Force item'ını yeniden ekler. */
    public static void ensureForceItem(ServerPlayer p) {
        // Dead players are skipped, so the item is not given during death handling.
        if (!p.isAlive() || p.getHealth() <= 0) return;
        if (hasForceItem(p)) return;
        ItemStack stack = new ItemStack(ModRegistry.ITEMS.get("force"), 1);
        // If the inventory is full nothing is given; the next scan tries again.
        p.getInventory().add(stack);
    }

    // Her 10 tick'te oyuncuların çevresindeki atılmış Force item'larını ve geçici zırh standlarını temizler.
    public static void scanDroppedForceItems(MinecraftServer server, long tick) {
        // Runs every 10 ticks, which is half a second.
        if (tick % 10 != 0) return;
        Item force = ModRegistry.ITEMS.get("force");
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            ServerLevel level = p.level();
            // Only items within 8 blocks of some player are removed.
            AABB box = p.getBoundingBox().inflate(8.0);
            for (ItemEntity e : level.getEntitiesOfClass(ItemEntity.class, box)) {
                if (!e.getItem().is(force)) continue;
                e.discard();
                // The message is shown only when this call actually restored the item.
                boolean before = hasForceItem(p);
                ensureForceItem(p);
                if (!before && hasForceItem(p)) Util.hud(p, "§6✦ The Force cannot be discarded");
            }
            for (ArmorStand e : level.getEntitiesOfClass(ArmorStand.class, box)) {
                // Only stands carrying the theforce.temp tag are removed, and only once no live rock
                // or projection holds them.
                boolean live = ForceState.forceRocks.stream().anyMatch(r -> r.entity == e)
                        || ForceState.projections.stream().anyMatch(pr -> pr.stand == e);
                if (e.entityTags().contains(TheForce.TEMP_ENTITY_TAG) && !live) e.discard();
            }
        }
    }
}
