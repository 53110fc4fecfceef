/*
 * Static helpers for the ability code on the server. They provide short aliases for status
 * effects, particles and sounds, and wrappers that apply effects, magic damage and motion to
 * entities. Each targeting helper gathers candidates with a box query on the level, then filters
 * them through one shared rule before a ray, cone or sphere test. The motion helpers set or add
 * velocity and then flag the entity so the change reaches clients. The HUD pair reads the player's
 * selected power, charge and cooldown from ForceData and ForceState and writes one action-bar
 * line; hud stores its message first, and renderForceBar puts that message in front.
 */
package com.pelvoro.theforce;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared effect, impulse, targeting, particle, sound and HUD helpers.
 */
public final class Util {
    private Util() {}

    // ---- Status effects ----------------------------------------------------

    public static Holder<MobEffect> FX_SLOWNESS = MobEffects.SLOWNESS;
    /**
     * Each alias holds the game's registered effect holder, which is the form MobEffectInstance
     * and removeEffect take.
     */
    public static Holder<MobEffect> FX_SPEED = MobEffects.SPEED;
    public static Holder<MobEffect> FX_JUMP = MobEffects.JUMP_BOOST;
    public static Holder<MobEffect> FX_RESISTANCE = MobEffects.RESISTANCE;
    public static Holder<MobEffect> FX_STRENGTH = MobEffects.STRENGTH;
    public static Holder<MobEffect> FX_REGEN = MobEffects.REGENERATION;
    public static Holder<MobEffect> FX_ABSORPTION = MobEffects.ABSORPTION;
    public static Holder<MobEffect> FX_POISON = MobEffects.POISON;
    public static Holder<MobEffect> FX_WITHER = MobEffects.WITHER;
    public static Holder<MobEffect> FX_WEAKNESS = MobEffects.WEAKNESS;
    public static Holder<MobEffect> FX_BLINDNESS = MobEffects.BLINDNESS;
    public static Holder<MobEffect> FX_NAUSEA = MobEffects.NAUSEA;
    public static Holder<MobEffect> FX_HUNGER = MobEffects.HUNGER;
    public static Holder<MobEffect> FX_FATIGUE = MobEffects.MINING_FATIGUE;
    public static Holder<MobEffect> FX_DARKNESS = MobEffects.DARKNESS;
    public static Holder<MobEffect> FX_LEVITATION = MobEffects.LEVITATION;
    public static Holder<MobEffect> FX_SLOWFALL = MobEffects.SLOW_FALLING;
    public static Holder<MobEffect> FX_NIGHTVISION = MobEffects.NIGHT_VISION;
    public static Holder<MobEffect> FX_FIRERES = MobEffects.FIRE_RESISTANCE;
    public static Holder<MobEffect> FX_SATURATION = MobEffects.SATURATION;
    public static Holder<MobEffect> FX_INVIS = MobEffects.INVISIBILITY;
    public static Holder<MobEffect> FX_HEALTH_BOOST = MobEffects.HEALTH_BOOST;

    /**
     * Only living entities carry effects, so any other entity is silently ignored. The instance is
     * not ambient, particles decides whether its particles show, and amp is zero-based, so amp 1
     * gives level II.
     */
    public static void effect(Entity e, Holder<MobEffect> fx, int ticks, int amp, boolean particles) {
        if (e instanceof LivingEntity le) {
            le.addEffect(new MobEffectInstance(fx, ticks, amp, false, particles));
        }
    }

    /**
     * Does nothing for non-living entities, as in effect.
     */
    public static void removeEffect(Entity e, Holder<MobEffect> fx) {
        if (e instanceof LivingEntity le) {
            le.removeEffect(fx);
        }
    }

    /**
     * Uses the level's magic damage source, and the hurt result is discarded.
     */
    public static void damage(ServerLevel level, Entity e, float amount) {
        e.hurtServer(level, level.damageSources().magic(), amount);
    }

    // ---- Impulse / knockback ---------------------------------------------

    private static final double KB_H = 0.35;
    /**
     * Both factors scale the caller's magnitudes, so h = 1 and v = 1 give 0.35 blocks per tick
     * sideways and 0.35 upward.
     */
    private static final double KB_V = 0.35;

    /** Sets velocity so the entity flies along the given horizontal direction with the given magnitudes. */
    public static void knockback(Entity e, double dirX, double dirZ, double h, double v) {
        // Only the direction of (dirX, dirZ) matters: (3, 4) has length 5 and becomes (0.6, 0.8),
        // so h = 2, v = 1 yield velocity (0.42, 0.35, 0.56).
        double len = Math.sqrt(dirX * dirX + dirZ * dirZ);
        // A near-zero direction, such as a target straight above, gives no horizontal movement
        // instead of dividing by zero.
        double nx = len > 0.0001 ? dirX / len : 0.0;
        double nz = len > 0.0001 ? dirZ / len : 0.0;
        // Replaces any existing velocity rather than adding to it.
        e.setDeltaMovement(nx * h * KB_H, v * KB_V, nz * h * KB_H);
        // hurtMarked forces a velocity sync to the client.
        markVelocityDirty(e);
    }

    public static void impulse(Entity e, double x, double y, double z) {
        // push adds to the current velocity, unlike knockback, which overwrites it.
        e.push(x, y, z);
        markVelocityDirty(e);
    }

    private static void markVelocityDirty(Entity e) {
        e.hurtMarked = true;
    }

    // ---- Targeting --------------------------------------------------------

    private static boolean valid(Entity e, Entity self) {
        // Shared filter for every targeting query: drops the caster, dead entities, dropped items,
        // experience orbs, armor stands and spectating players.
        if (e == self || !e.isAlive()) return false;
        if (e instanceof ItemEntity) return false;
        if (e instanceof ExperienceOrb) return false;
        if (e instanceof ArmorStand) return false;
        if (e instanceof ServerPlayer sp) {
            // Skip spectators.
            if (sp.isSpectator()) return false;
        }
        return true;
    }

    /** Returns the entity that the caster is currently looking at within {@code range}. */
    public static Entity getLookTarget(ServerPlayer p, double range, double dotMin) {
        // Two passes over the same candidates: first a tight ray test against each entity's
        // middle, and only if nothing passes, a plain cone test from a fixed height. The nearest
        // passing entity wins in either pass.
        Vec3 eye = p.getEyePosition();
        Vec3 vd = p.getLookAngle();
        ServerLevel level = p.level();
        // The box is widened by 2 beyond range. Candidates are still cut at range by distance
        // below.
        List<Entity> ents = level.getEntities(p, p.getBoundingBox().inflate(range + 2.0),
                candidate -> valid(candidate, p));
        Entity best = null;
        double bestD = Double.MAX_VALUE;
        for (Entity e : ents) {
            // Aims at half the entity's bounding-box height, so tall and short mobs are both
            // measured at their middle.
            Vec3 c = e.position().add(0.0, e.getBbHeight() * 0.5, 0.0);
            Vec3 to = c.subtract(eye);
            double d = to.length();
            if (d < 0.0001 || d > range) continue;
            double dot = to.normalize().dot(vd);
            // Perpendicular distance for "close enough" leniency.
            double perp = to.subtract(vd.scale(to.dot(vd))).length();
            // dot > 0.5 keeps targets within 60 degrees of the look direction. The ray must pass
            // within half the entity's width plus 0.45 of its centre, e.g. 0.3 + 0.45 = 0.75
            // blocks for an entity 0.6 wide.
            if (dot > 0.5 && perp < e.getBbWidth() * 0.5 + 0.45 && d < bestD) {
                best = e;
                bestD = d;
            }
        }
        if (best != null) return best;
        // Fallback: relaxed cone from waist height.
        for (Entity e : ents) {
            // Uses a fixed 0.9 above the feet whatever the entity's size. bestD is still
            // Double.MAX_VALUE here, because the first pass found nothing.
            Vec3 c = e.position().add(0.0, 0.9, 0.0);
            Vec3 to = c.subtract(eye);
            double d = to.length();
            if (d < 0.0001 || d > range) continue;
            // dotMin is inclusive; the default 0.55 allows about 56.6 degrees off the look
            // direction.
            if (to.normalize().dot(vd) >= dotMin && d < bestD) {
                best = e;
                bestD = d;
            }
        }
        // Null when no candidate passes either test.
        return best;
    }

    public static Entity getLookTarget(ServerPlayer p, double range) {
        // Uses the default fallback cone of 0.55.
        return getLookTarget(p, range, 0.55);
    }

    /**
     * Measures from the caster's feet to each entity's feet, not from the eyes, so a target just
     * below eye level still counts as in front.
     */
    public static List<Entity> getCone(ServerPlayer p, double range, double dotMin) {
        Vec3 pos = p.position();
        Vec3 vd = p.getLookAngle();
        ServerLevel level = p.level();
        List<Entity> out = new ArrayList<>();
        for (Entity e : level.getEntities(p, p.getBoundingBox().inflate(range), x -> valid(x, p))) {
            Vec3 to = e.position().subtract(pos);
            double d = to.length();
            if (d < 0.0001 || d > range) continue;
            // Every entity within range and inside the cone is returned, in the order the level
            // query gave them.
            if (to.normalize().dot(vd) >= dotMin) out.add(e);
        }
        return out;
    }

    /**
     * Keeps entities whose feet lie within a sphere of range around the caster's feet, boundary
     * included.
     */
    public static List<Entity> getNearby(ServerPlayer p, double range) {
        ServerLevel level = p.level();
        List<Entity> out = new ArrayList<>();
        for (Entity e : level.getEntities(p, p.getBoundingBox().inflate(range), x -> valid(x, p))) {
            if (e.position().distanceTo(p.position()) <= range) out.add(e);
        }
        return out;
    }

    /**
     * The cube query is only a coarse prefilter; the distance check trims its corners down to a
     * sphere of range around c.
     */
    public static List<Entity> entitiesNear(ServerLevel level, Vec3 c, double range, Entity exclude) {
        List<Entity> out = new ArrayList<>();
        AABB box = new AABB(c.x - range, c.y - range, c.z - range, c.x + range, c.y + range, c.z + range);
        for (Entity e : level.getEntities(exclude, box, x -> valid(x, exclude))) {
            if (e.position().distanceTo(c) <= range) out.add(e);
        }
        return out;
    }

    // ---- Particles --------------------------------------------------------

    public static final ParticleOptions P_ENDROD        = ParticleTypes.END_ROD;
    public static final ParticleOptions P_BLUE_FLAME    = ParticleTypes.SOUL_FIRE_FLAME;
    public static final ParticleOptions P_SMOKE         = ParticleTypes.SMOKE;
    public static final ParticleOptions P_LARGE_SMOKE   = ParticleTypes.LARGE_SMOKE;
    public static final ParticleOptions P_CAMPFIRE      = ParticleTypes.CAMPFIRE_COSY_SMOKE;
    public static final ParticleOptions P_SPELL         = ParticleTypes.WITCH;
    public static final ParticleOptions P_HAPPY         = ParticleTypes.HAPPY_VILLAGER;
    public static final ParticleOptions P_TOTEM         = ParticleTypes.TOTEM_OF_UNDYING;
    public static final ParticleOptions P_EXPLOSION     = ParticleTypes.EXPLOSION;
    public static final ParticleOptions P_EXPLOSION_BIG = ParticleTypes.EXPLOSION_EMITTER;
    public static final ParticleOptions P_CRIT          = ParticleTypes.CRIT;
    public static final ParticleOptions P_SONIC         = ParticleTypes.SONIC_BOOM;
    public static final ParticleOptions P_REVERSE_PORTAL = ParticleTypes.REVERSE_PORTAL;
    public static final ParticleOptions P_PORTAL        = ParticleTypes.PORTAL;
    public static final ParticleOptions P_LASER         = ParticleTypes.FLAME;

    public static void particle(ServerLevel level, ParticleOptions p, double x, double y, double z) {
        // Sends one particle with zero spread and zero speed, so it appears exactly at the point.
        level.sendParticles(p, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
    }

    public static void sound(ServerPlayer p, SoundEvent s, float pitch, float vol) {
        // Takes pitch before volume but passes them in the game's volume-then-pitch order. With a
        // null player, no nearby listener is skipped.
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(), s, SoundSource.PLAYERS, vol, pitch);
    }

    public static void soundAt(ServerLevel level, double x, double y, double z, SoundEvent s, float pitch, float vol) {
        level.playSound(null, x, y, z, s, SoundSource.PLAYERS, vol, pitch);
    }

    /**
     * Plain sound-event aliases, played through sound and soundAt.
     */
    public static SoundEvent S_BLAZE_SHOOT = SoundEvents.BLAZE_SHOOT;
    public static SoundEvent S_ANVIL = SoundEvents.ANVIL_LAND;
    public static SoundEvent S_FIZZ = SoundEvents.FIRE_EXTINGUISH;
    public static SoundEvent S_EVOKER_CAST = SoundEvents.EVOKER_CAST_SPELL;
    public static SoundEvent S_EVOKER_PREP = SoundEvents.EVOKER_PREPARE_ATTACK;
    public static SoundEvent S_HEARTBEAT = SoundEvents.WARDEN_HEARTBEAT;
    public static SoundEvent S_SONIC_BOOM = SoundEvents.WARDEN_SONIC_BOOM;
    public static SoundEvent S_ORB = SoundEvents.EXPERIENCE_ORB_PICKUP;
    public static SoundEvent S_PORTAL = SoundEvents.ENDERMAN_TELEPORT;
    public static SoundEvent S_FLAP = SoundEvents.ENDER_DRAGON_FLAP;
    public static SoundEvent S_WITHER_AMBIENT = SoundEvents.WITHER_AMBIENT;
    public static SoundEvent S_WITHER_SPAWN = SoundEvents.WITHER_SPAWN;
    public static SoundEvent S_BEACON_ON = SoundEvents.BEACON_ACTIVATE;
    public static SoundEvent S_BEACON_OFF = SoundEvents.BEACON_DEACTIVATE;
    public static SoundEvent S_BEACON_POWER = SoundEvents.BEACON_POWER_SELECT;
    public static SoundEvent S_LEVELUP = SoundEvents.PLAYER_LEVELUP;
    /**
     * GENERIC_EXPLODE is a holder rather than a bare event, so value() unwraps it to match the
     * other aliases.
     */
    public static SoundEvent S_EXPLODE = SoundEvents.GENERIC_EXPLODE.value();

    // ---- Client/HUD helpers ----------------------------------------------

    /** Stores an action-bar message for the player and redraws the HUD bar. */
    public static void hud(ServerPlayer p, String text) {
        // Each call replaces any message stored earlier for the same player.
        ForceState.HudMsg m = new ForceState.HudMsg();
        m.text = text;
        ForceState.hudMsg.put(p.getUUID(), m);
        renderForceBar(p);
    }

    /** Renders the bottom ability HUD bar via the action-bar channel. */
    public static void renderForceBar(ServerPlayer p) {
        UUID pid = p.getUUID();
        ForceData.PlayerData d = ForceData.of(p);
        String power = d.selectedPower;
        // A power with no label entry shows its raw id; no selection shows a grey placeholder.
        String pLabel = power != null ? ForceConstants.POWER_LABELS.getOrDefault(power, power)
                : "§8— no power —";
        int c = d.ulti;
        boolean full = c >= ForceConstants.ULTI_MAX;
        // Bar fill is the charge scaled to 10 segments and rounded, e.g. ulti 7 gives round(3.5) =
        // 4 filled and 6 empty. A charge above 20 (from a saved file) shows as ready, and the
        // fill stays at 10 so that 10 - seg never goes negative in repeat().
        int seg = Math.min(10, Math.round(c / (float) ForceConstants.ULTI_MAX * 10f));
        // Colour steps with charge: gold when full, yellow from 15, aqua from 8, grey below.
        String col = full ? "§6" : c >= 15 ? "§e" : c >= 8 ? "§b" : "§7";
        String bar = col + "▮".repeat(seg) + "§8" + "▯".repeat(10 - seg);
        // Once full, the ready text takes the place of the segment bar and the count.
        String ulti = full ? "§6§l⚡ULTI READY" : "§8⚡" + bar + " §7" + c + "§8/20";
        // Include cooldown if any.
        Integer cd = ForceState.cooldownActive.get(pid);
        // The cooldown is counted in ticks and shown as whole seconds rounded up, e.g. 41 ticks
        // gives ceil(2.05) = 3s.
        String cdTxt = cd != null ? " §c⏳" + (int)Math.ceil(cd / 20.0) + "s" : "";
        String barLine = pLabel + " §8│ " + ulti + cdTxt;

        // Prefix the stored HUD message, if any.
        ForceState.HudMsg m = ForceState.hudMsg.get(pid);
        // The stored message comes first, then the bar line, joined by a grey divider.
        String body = m != null ? m.text + " §8│ " + barLine : barLine;
        // The true flag sends the text to the action bar above the hotbar instead of chat.
        p.sendSystemMessage(Component.literal(body), true);
    }
}
