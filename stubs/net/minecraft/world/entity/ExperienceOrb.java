// Stand-in for Minecraft's ExperienceOrb: a dropped experience orb.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public ExperienceOrb(Level level, double x, double y, double z) {
        super(UUID.randomUUID(), level, x, y, z, 0.5f, 0.5f);
    }
}
