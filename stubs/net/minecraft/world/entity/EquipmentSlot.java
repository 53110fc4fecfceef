// Stand-in for Minecraft's EquipmentSlot: where an entity wears an item.
package net.minecraft.world.entity;

/**
 * Minecraft has many more slots.
 */
public enum EquipmentSlot {
    HEAD
}
