// Stand-in for Minecraft's ItemEntity: an item stack lying or flying in the world.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * No 6000-tick despawn here.
 */
public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(UUID.randomUUID(), level, x, y, z, 0.25f, 0.25f);
        this.item = item;
    }

    public ItemStack getItem() { return item; }
}
