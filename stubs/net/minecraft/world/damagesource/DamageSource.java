// Stand-in for Minecraft's DamageSource: the kind of a hit.
package net.minecraft.world.damagesource;

public class DamageSource {
}
