// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * Each sound is a bare object without the id that a real SoundEvent carries.
     */
    public static final SoundEvent BLAZE_SHOOT = new SoundEvent();
    public static final SoundEvent ANVIL_LAND = new SoundEvent();
    public static final SoundEvent FIRE_EXTINGUISH = new SoundEvent();
    public static final SoundEvent EVOKER_CAST_SPELL = new SoundEvent();
    public static final SoundEvent EVOKER_PREPARE_ATTACK = new SoundEvent();
    public static final SoundEvent WARDEN_HEARTBEAT = new SoundEvent();
    public static final SoundEvent WARDEN_SONIC_BOOM = new SoundEvent();
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent();
    public static final SoundEvent ENDERMAN_TELEPORT = new SoundEvent();
    public static final SoundEvent ENDER_DRAGON_FLAP = new SoundEvent();
    public static final SoundEvent WITHER_AMBIENT = new SoundEvent();
    public static final SoundEvent WITHER_SPAWN = new SoundEvent();
    public static final SoundEvent BEACON_ACTIVATE = new SoundEvent();
    public static final SoundEvent BEACON_DEACTIVATE = new SoundEvent();
    public static final SoundEvent BEACON_POWER_SELECT = new SoundEvent();
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent();
    public static final SoundEvent GLASS_BREAK = new SoundEvent();
    public static final Holder<SoundEvent> GENERIC_EXPLODE = new Holder<>(new SoundEvent());
}
