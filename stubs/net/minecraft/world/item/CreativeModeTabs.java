// Stand-in for Minecraft's CreativeModeTabs: the keys of the vanilla tabs the mod fills.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    private CreativeModeTabs() {}

    public static final ResourceKey<CreativeModeTab> COMBAT = ResourceKey.create("minecraft", "combat");
    public static final ResourceKey<CreativeModeTab> NATURAL_BLOCKS = ResourceKey.create("minecraft", "natural_blocks");
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = ResourceKey.create("minecraft", "ingredients");

    /**
     * Only three keys here, while the real allTabs lists every tab object.
     */
    public static List<ResourceKey<CreativeModeTab>> allTabs() { return List.of(COMBAT, NATURAL_BLOCKS, INGREDIENTS); }
}
