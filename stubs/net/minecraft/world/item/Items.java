// Stand-in for Minecraft's Items: the vanilla items the mod uses as menu icons and holocron heads.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public final class Items {
    private Items() {}

    /**
     * Items made here go into no registry, unlike Minecraft, whose Items entries are registered.
     */
    private static Item item(String path) {
        return new Item(new Item.Properties().setId(Identifier.fromNamespaceAndPath("minecraft", path)));
    }

    public static final Item BOOK = item("book");
    public static final Item WRITABLE_BOOK = item("writable_book");
    public static final Item ENCHANTED_BOOK = item("enchanted_book");
    public static final Item GLOWSTONE_DUST = item("glowstone_dust");
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item PAPER = item("paper");
    public static final Item NETHER_STAR = item("nether_star");
    public static final Item COMPARATOR = item("comparator");
    public static final Item ARROW = item("arrow");
    public static final Item MAP = item("map");
    public static final Item LEVER = item("lever");
    public static final Item REDSTONE_TORCH = item("redstone_torch");
    public static final Item CLOCK = item("clock");
    public static final Item BLAZE_POWDER = item("blaze_powder");
    public static final Item REDSTONE_BLOCK = item("redstone_block");
    public static final Item AMETHYST_BLOCK = item("amethyst_block");
    public static final Item DIAMOND_BLOCK = item("diamond_block");
}
