// Stand-in for Minecraft's ServerLevel: a dimension run by the server.
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final DamageSources damageSources = new DamageSources();

    public ServerLevel(ResourceKey<Level> dimension) { super(dimension); }

    @Override public boolean isClientSide() { return false; }

    public DamageSources damageSources() { return damageSources; }

    /** No renderer here: particles are accepted and dropped. */
    public void sendParticles(ParticleOptions particle, double x, double y, double z, int count,
                              double dx, double dy, double dz, double speed) {
    }
}
