// Stand-in for Minecraft's Zombie: a plain mob, here a target that stands still.
package net.minecraft.world.entity.monster;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Zombie extends LivingEntity {
    public Zombie(Level level, double x, double y, double z) {
        super(UUID.randomUUID(), level, x, y, z, 0.6f, 1.95f, 20);
    }
}
