// Stand-in for Minecraft's Rarity: the colour class of an item.
package net.minecraft.world.item;

/**
 * Minecraft also has COMMON and UNCOMMON.
 */
public enum Rarity {
    RARE, EPIC
}
