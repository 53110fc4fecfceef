// Stand-in for Minecraft's ParticleTypes: the particles the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}

    /**
     * Each is a bare marker with no data; Minecraft's particle types are registered objects.
     */
    public static final ParticleOptions END_ROD = new ParticleOptions();
    public static final ParticleOptions SOUL_FIRE_FLAME = new ParticleOptions();
    public static final ParticleOptions SMOKE = new ParticleOptions();
    public static final ParticleOptions LARGE_SMOKE = new ParticleOptions();
    public static final ParticleOptions CAMPFIRE_COSY_SMOKE = new ParticleOptions();
    public static final ParticleOptions WITCH = new ParticleOptions();
    public static final ParticleOptions HAPPY_VILLAGER = new ParticleOptions();
    public static final ParticleOptions TOTEM_OF_UNDYING = new ParticleOptions();
    public static final ParticleOptions EXPLOSION = new ParticleOptions();
    public static final ParticleOptions EXPLOSION_EMITTER = new ParticleOptions();
    public static final ParticleOptions CRIT = new ParticleOptions();
    public static final ParticleOptions SONIC_BOOM = new ParticleOptions();
    public static final ParticleOptions REVERSE_PORTAL = new ParticleOptions();
    public static final ParticleOptions PORTAL = new ParticleOptions();
    public static final ParticleOptions FLAME = new ParticleOptions();
}
