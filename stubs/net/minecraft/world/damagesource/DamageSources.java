// Stand-in for Minecraft's DamageSources: the damage kinds of a level.
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource magic = new DamageSource();

    public DamageSource magic() { return magic; }
}
