// Stand-in for Minecraft's MobEffects: the status effects the mod gives and takes.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    private MobEffects() {}

    /**
     * Each effect here carries only its name, without the category, colour or attribute changes of
     * a real MobEffect, and its holder is not registered.
     */
    private static Holder<MobEffect> effect(String name) { return new Holder<>(new MobEffect(name)); }

    public static final Holder<MobEffect> SLOWNESS = effect("slowness");
    public static final Holder<MobEffect> SPEED = effect("speed");
    public static final Holder<MobEffect> JUMP_BOOST = effect("jump_boost");
    public static final Holder<MobEffect> RESISTANCE = effect("resistance");
    public static final Holder<MobEffect> STRENGTH = effect("strength");
    public static final Holder<MobEffect> REGENERATION = effect("regeneration");
    public static final Holder<MobEffect> ABSORPTION = effect("absorption");
    public static final Holder<MobEffect> POISON = effect("poison");
    public static final Holder<MobEffect> WITHER = effect("wither");
    public static final Holder<MobEffect> WEAKNESS = effect("weakness");
    public static final Holder<MobEffect> BLINDNESS = effect("blindness");
    public static final Holder<MobEffect> NAUSEA = effect("nausea");
    public static final Holder<MobEffect> HUNGER = effect("hunger");
    public static final Holder<MobEffect> MINING_FATIGUE = effect("mining_fatigue");
    public static final Holder<MobEffect> DARKNESS = effect("darkness");
    public static final Holder<MobEffect> LEVITATION = effect("levitation");
    public static final Holder<MobEffect> SLOW_FALLING = effect("slow_falling");
    public static final Holder<MobEffect> NIGHT_VISION = effect("night_vision");
    public static final Holder<MobEffect> FIRE_RESISTANCE = effect("fire_resistance");
    public static final Holder<MobEffect> SATURATION = effect("saturation");
    public static final Holder<MobEffect> INVISIBILITY = effect("invisibility");
    public static final Holder<MobEffect> HEALTH_BOOST = effect("health_boost");
}
