// Stand-in for Minecraft's ParticleOptions: a kind of particle (there is no renderer here).
package net.minecraft.core.particles;

public class ParticleOptions {
}
