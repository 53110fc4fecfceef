// Stand-in for Minecraft's CreativeModeTab: a tab of the creative inventory (known here by its key).
package net.minecraft.world.item;

public class CreativeModeTab {
}
