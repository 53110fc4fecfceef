// Stand-in for Minecraft's LivingEntity: health, hurt rules and status effects.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private static final int HURT_TICKS = 10;

    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final float maxHealth;
    private float health;
    private int hurtTime;
    private float lastHurt;

    protected LivingEntity(UUID uuid, Level level, double x, double y, double z, float width, float height,
                           float maxHealth) {
        super(uuid, level, x, y, z, width, height);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getHealth() { return health; }
    public float getMaxHealth() { return maxHealth; }
    public void setHealth(float value) { health = Math.max(0, Math.min(maxHealth, value)); }

    @Override public boolean isAlive() { return super.isAlive() && health > 0; }

    /** A new instance of an effect replaces the one running. */
    public boolean addEffect(MobEffectInstance instance) {
        // Always replaces and returns true, while the game keeps a stronger running effect
        // instead.
        effects.put(instance.getEffect(), instance);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    /**
     * For 10 ticks after a hit only the part of a larger hit above the last one lands; Resistance
     * takes 20 % a level.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive()) return false;
        float dealt = amount;
        if (hurtTime > 0) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            hurtTime = HURT_TICKS;
        }
        lastHurt = amount;
        MobEffectInstance resistance = effects.get(MobEffects.RESISTANCE);
        if (resistance != null) dealt *= Math.max(0f, 1f - 0.2f * (resistance.getAmplifier() + 1));
        setHealth(health - dealt);
        return true;
    }

    public void jumpFromGround() {
        // Fixed at 0.42, so Jump Boost adds nothing here, unlike the game's 0.1 a level.
        setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
    }

    /** Dead mobs leave the world; a dead player stays until he respawns. */
    @Override public void tick() {
        // Removal is immediate here, while the game keeps a dead mob for 20 ticks for its death
        // animation.
        if (!isAlive() && !(this instanceof Player)) {
            discard();
            return;
        }
        super.tick();
        if (hurtTime > 0) hurtTime--;
        // Effects only count down, so Poison, Regeneration and the others change no health here.
        effects.values().removeIf(e -> !e.tickDown());
    }

    /** Levitation lifts instead of gravity pulling. */
    @Override protected double fall(double dy) {
        MobEffectInstance levitation = effects.get(MobEffects.LEVITATION);
        if (levitation == null) return super.fall(dy);
        return dy + (0.05 * (levitation.getAmplifier() + 1) - dy) * 0.2;
    }
}
