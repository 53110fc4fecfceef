/*
 * Spawns holocrons as invisible, gravity-free, glowing armor stands, each marked with one of three
 * entity tags and given a head block and a visible name. holocronTag reads that tag back.
 * onHolocronHit removes the stand, plays effects and unlocks a power the player does not own from
 * the pool that matches the tag. trySpawnHolocron picks a random spot around the player and finds
 * a height to place it at. It skips any spot that already has a holocron nearby, then spawns one
 * and reports its distance and compass direction.
 */
package com.pelvoro.theforce;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Holocrons: spawning, identifying and unlocking powers when one is struck. */
public final class HolocronSystem {

    private HolocronSystem() {}

    public static final String TAG_JEDI   = "theforce.jedi_holocron";
    public static final String TAG_SITH   = "theforce.sith_holocron";
    public static final String TAG_MASTER = "theforce.master_holocron";

    /**
     * Checks the tags in Jedi, Sith, Master order, so an entity carrying several reports the first
     * one. Returns null for any other entity, which trySpawnHolocron relies on as its filter.
     */
    public static String holocronTag(Entity e) {
        if (e.entityTags().contains(TAG_JEDI))   return TAG_JEDI;
        if (e.entityTags().contains(TAG_SITH))   return TAG_SITH;
        if (e.entityTags().contains(TAG_MASTER)) return TAG_MASTER;
        return null;
    }

    public static String label(String tag) {
        // Any tag other than Sith or Master, including an unknown string, falls through to the
        // Jedi label. A null tag throws, as a string switch does.
        return switch (tag) {
            case TAG_SITH -> "§cSith Holocron";
            case TAG_MASTER -> "§dMaster Holocron";
            default -> "§bJedi Holocron";
        };
    }

    public static ArmorStand spawnHolocron(ServerLevel level, String tag, double x, double y, double z) {
        ArmorStand stand = new ArmorStand(level, x, y, z);
        stand.setNoGravity(true);
        stand.setInvisible(true);
        stand.setGlowingTag(true);
        stand.addTag(tag);
        // The head block uses the same fallback as label, so an unknown tag looks like a Jedi
        // holocron.
        stand.setItemSlot(EquipmentSlot.HEAD, new ItemStack(switch (tag) {
            case TAG_SITH -> Items.REDSTONE_BLOCK;
            case TAG_MASTER -> Items.AMETHYST_BLOCK;
            default -> Items.DIAMOND_BLOCK;
        }));
        stand.setCustomName(Component.literal(label(tag)));
        stand.setCustomNameVisible(true);
        level.addFreshEntity(stand);
        return stand;
    }

    public static void spawnInFront(ServerPlayer p, String tag) {
        ServerLevel level = p.level();
        Vec3 vd = p.getLookAngle();
        // Only the horizontal parts of the look vector are scaled by 4, so looking straight up or
        // down places it close to the player's own column. For example, looking due east (x=1,
        // z=0) spawns it 4 blocks east and 1 block above the feet.
        double x = p.getX() + vd.x * 4, y = p.getY() + 1, z = p.getZ() + vd.z * 4;
        spawnHolocron(level, tag, x, y, z);
        p.sendSystemMessage(Component.literal("§6✦ " + label(tag) + " §7spawned in front of you"));
        Util.sound(p, Util.S_LEVELUP, 1.4f, 0.6f);
    }

    public static void onHolocronHit(ServerPlayer p, Entity holocron, String tag) {
        ServerLevel level = (ServerLevel) holocron.level();
        Vec3 pos = holocron.position();
        // The position is saved before the discard, and every effect below uses that saved copy.
        holocron.discard();
        List<String> pool;
        String label;
        // Jedi and Sith use the shared constant lists directly. Master builds a new list, so its
        // addAll leaves both constants unchanged.
        if (tag.equals(TAG_JEDI)) { pool = ForceConstants.LIGHT_POWERS; label = "§bJedi Holocron"; }
        else if (tag.equals(TAG_SITH)) { pool = ForceConstants.DARK_POWERS; label = "§cSith Holocron"; }
        else { pool = new ArrayList<>(ForceConstants.LIGHT_POWERS); pool.addAll(ForceConstants.DARK_POWERS); label = "§dMaster Holocron"; }

        Set<String> owned = ForceData.of(p).unlocked;
        // Places 25 particles evenly around a ring of radius 1.5, each at a random height between
        // 0.5 and 2 above the holocron. For example, i=0 is at angle 0, which is pos.x+1.5 and
        // pos.z.
        for (int i = 0; i < 25; i++) {
            double a = (i / 25.0) * Math.PI * 2;
            Util.particle(level, Util.P_ENDROD, pos.x + Math.cos(a) * 1.5, pos.y + 0.5 + Math.random() * 1.5, pos.z + Math.sin(a) * 1.5);
        }
        Util.particle(level, Util.P_EXPLOSION_BIG, pos.x, pos.y, pos.z);
        Util.soundAt(level, pos.x, pos.y, pos.z, SoundEvents.GLASS_BREAK, 0.8f, 1.0f);
        Util.soundAt(level, pos.x, pos.y, pos.z, Util.S_LEVELUP, 1.2f, 0.8f);

        if (tag.equals(TAG_MASTER)) {
            // Only when every light and dark power is owned does a Master holocron skip the normal
            // draw. It then grants "feel", or gives a regeneration effect if "feel" is already
            // known, and the return keeps it out of the pool logic.
            boolean allRegular = ForceConstants.LIGHT_POWERS.stream().allMatch(owned::contains)
                    && ForceConstants.DARK_POWERS.stream().allMatch(owned::contains);
            if (allRegular) {
                if (owned.contains("feel")) {
                    Util.hud(p, "§7" + label + " §7shattered — you have mastered the Force");
                    Util.effect(p, Util.FX_REGEN, 100, 3, false);
                } else {
                    ForceData.unlockPower(p, "feel");
                    Util.hud(p, "§6✦ Learned: " + ForceConstants.POWER_LABELS.get("feel"));
                    for (int i = 0; i < 40; i++) {
                        double a = Math.random() * Math.PI * 2, r = Math.random() * 4;
                        Util.particle(level, Util.P_ENDROD, pos.x + Math.cos(a) * r, pos.y + Math.random() * 3, pos.z + Math.sin(a) * r);
                    }
                }
                return;
            }
        }

        // Drops the powers already owned. A Master holocron reaching this point still has at least
        // one light or dark power left to give.
        List<String> available = pool.stream().filter(x -> !owned.contains(x)).toList();
        if (available.isEmpty()) {
            Util.hud(p, "§7" + label + " §7shattered — knowledge already known");
            Util.effect(p, Util.FX_REGEN, 60, 2, false);
            return;
        }
        // The random value in [0,1) times the size, truncated, gives an index from 0 to size-1.
        // For example, with 3 entries, a value of 0.7 gives index 2.
        String picked = available.get((int) (Math.random() * available.size()));
        ForceData.unlockPower(p, picked);
        Util.hud(p, "§6✦ Learned: " + ForceConstants.POWER_LABELS.get(picked));
    }

    /** Seek a Holocron spot 30–70 blocks away. Returns true if spawned. */
    public static boolean trySpawnHolocron(ServerPlayer p) {
        ServerLevel level = p.level();
        Vec3 pos = p.position();
        boolean isNether = level.dimension() == Level.NETHER;
        boolean isEnd = level.dimension() == Level.END;
        String tag = isNether ? TAG_SITH : (isEnd ? TAG_MASTER : TAG_JEDI);
        int playerY = (int) Math.floor(pos.y);
        // The Nether and the End get 9 attempts, and other dimensions use the configured count.
        int retries = (isNether || isEnd) ? 9 : ForceConstants.HOLOCRON_MAX_RETRIES;
        for (int attempt = 0; attempt < retries; attempt++) {
            double angle = Math.random() * Math.PI * 2;
            double dist = ForceConstants.HOLOCRON_MIN_DIST + Math.random() * (ForceConstants.HOLOCRON_MAX_DIST - ForceConstants.HOLOCRON_MIN_DIST);
            int tx = (int) Math.floor(pos.x + Math.cos(angle) * dist);
            int tz = (int) Math.floor(pos.z + Math.sin(angle) * dist);
            int ty;
            // Searches outward from the player's height up to 45 blocks, checking below before
            // above, for the first y within the dimension's bounds that has air at y and y+1. For
            // example, with playerY 64 and dd=3, it checks 61, then 67. The holocron goes on the
            // block under that air.
            if (isNether || isEnd) {
                int loY = isNether ? 5 : 1, hiY = isNether ? 120 : 130;
                int found = Integer.MIN_VALUE;
                for (int dd = 0; dd <= 45; dd++) {
                    int[] cand = dd == 0 ? new int[]{ playerY } : new int[]{ playerY - dd, playerY + dd };
                    for (int y : cand) {
                        if (y < loY || y > hiY) continue;
                        if (level.getBlockState(new BlockPos(tx, y, tz)).isAir()
                                && level.getBlockState(new BlockPos(tx, y + 1, tz)).isAir()) {
                            found = y; break;
                        }
                    }
                    if (found != Integer.MIN_VALUE) break;
                }
                // If no air pair is found in the range, the attempt is used up and the loop picks
                // a new spot.
                if (found == Integer.MIN_VALUE) continue;
                ty = found - 1;
            } else {
                int found = Integer.MIN_VALUE;
                // Scans down from 40 above the player (at most 200) to just above the larger of
                // playerY-40 and -60. It takes the first block that is neither air nor liquid, and
                // ty becomes the block above it, so the holocron never rests on water or lava.
                int startY = Math.min(playerY + 40, 200);
                for (int y = startY; y > Math.max(playerY - 40, -60); y--) {
                    BlockState bs = level.getBlockState(new BlockPos(tx, y, tz));
                    if (!bs.isAir() && !bs.liquid()) { found = y + 1; break; }
                }
                if (found == Integer.MIN_VALUE) continue;
                ty = found;
            }
            Vec3 c = new Vec3(tx + 0.5, ty + 0.5, tz + 0.5);
            boolean near = false;
            // Any holocron-tagged entity in the 60-block cube around the candidate rejects that
            // spot.
            for (Entity e : level.getEntities((Entity) null, new AABB(
                    c.x - 30, c.y - 30, c.z - 30, c.x + 30, c.y + 30, c.z + 30),
                    e -> holocronTag(e) != null)) { near = true; break; }
            if (near) continue;

            // The extra 0.6 lifts the stand slightly above the position rounded to whole blocks.
            spawnHolocron(level, tag, tx + 0.5, ty + 0.6, tz + 0.5);
            String label = label(tag);
            double dx = tx - pos.x, dz = tz - pos.z;
            // atan2(dx, -dz) gives 0 for north and 90 for east. For example, dx=10, dz=0 gives 90,
            // which is "E", and dx=0, dz=10 gives 180, which is "S".
            double bearing = Math.atan2(dx, -dz) * 180 / Math.PI; // compass bearing: -Z=N, +X=E
            String dir;
            // Each direction covers a 45-degree sector centered on it. "S" covers the wrap at
            // ±180.
            if (bearing >= -22.5 && bearing < 22.5) dir = "N";
            else if (bearing >= 22.5 && bearing < 67.5) dir = "NE";
            else if (bearing >= 67.5 && bearing < 112.5) dir = "E";
            else if (bearing >= 112.5 && bearing < 157.5) dir = "SE";
            else if (bearing >= 157.5 || bearing < -157.5) dir = "S";
            else if (bearing >= -157.5 && bearing < -112.5) dir = "SW";
            else if (bearing >= -112.5 && bearing < -67.5) dir = "W";
            else dir = "NW";
            // Horizontal distance only, truncated to whole blocks.
            int distBlocks = (int) Math.floor(Math.sqrt(dx * dx + dz * dz));
            Util.hud(p, "§6✦ " + label + " §7~" + distBlocks + "m §f" + dir);
            p.sendSystemMessage(Component.literal("§6✦ " + label + " §7appeared §f~" + distBlocks + " blocks §7to the §f" + dir + " §8(y≈" + ty + ")"));
            Util.sound(p, Util.S_BEACON_POWER, 1.6f, 0.7f);
            for (int i = 0; i < 8; i++)
                Util.particle(level, Util.P_ENDROD, tx + 0.5 + (Math.random() - 0.5) * 2, ty + 1.2 + Math.random() * 3, tz + 0.5 + (Math.random() - 0.5) * 2);
            return true;
        }
        // Returned only after every attempt fails for lack of ground or because another holocron
        // is nearby.
        return false;
    }
}
