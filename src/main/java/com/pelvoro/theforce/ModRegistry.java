package com.pelvoro.theforce;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Every custom item and block of the mod. */
public final class ModRegistry {
    private ModRegistry() {}

    /**
     * Both registers use the mod id as their namespace, as id() does.
     */
    public static final DeferredRegister.Items ITEM_REG = DeferredRegister.createItems(TheForce.MODID);
    public static final DeferredRegister.Blocks BLOCK_REG = DeferredRegister.createBlocks(TheForce.MODID);

    /** Registered item wrappers, keyed by unprefixed name (e.g. "lightsaber_blue"). */
    private static final Map<String, DeferredItem<Item>> DEFERRED = new LinkedHashMap<>();
    /** Resolved items after registry events fire. */
    public static final Map<String, Item> ITEMS = new LinkedHashMap<>();

    // Custom block (kyber ore)
    public static final DeferredBlock<Block> KYBER_ORE = BLOCK_REG.registerBlock("kyber_ore", Block::new,
            p -> p.strength(4.5f, 3.0f).lightLevel(st -> 4).requiresCorrectToolForDrops());
    public static final DeferredItem<BlockItem> KYBER_ORE_ITEM =
            ITEM_REG.registerSimpleBlockItem("kyber_ore", KYBER_ORE);

    /**
     * Registers the item and records it under its bare name, so the name lookups below can find
     * it.
     */
    private static DeferredItem<Item> item(String name, UnaryOperator<Item.Properties> tune) {
        DeferredItem<Item> d = ITEM_REG.registerItem(name, p -> new Item(tune.apply(p)));
        DEFERRED.put(name, d);
        return d;
    }

    // Weapons & artifacts
    static {
        item("force", p -> p.stacksTo(1).rarity(Rarity.EPIC).fireResistant());
        item("blaster", p -> p.stacksTo(1));
        item("blaster_e11", p -> p.stacksTo(1));
        item("blaster_dlt19x", p -> p.stacksTo(1));
    }

    // Lightsabers + kyber crystals per color (the 5 lightsaber colors)
    static {
        // The same five colors appear in addToCreativeTab. A new color must be added in both
        // places.
        for (String c : new String[]{"blue", "green", "purple", "red", "yellow"}) {
            item("lightsaber_" + c, p -> p.stacksTo(1).rarity(Rarity.RARE));
            item("kyber_" + c, p -> p);
        }
    }

    public static Identifier id(String path) { return Identifier.fromNamespaceAndPath(TheForce.MODID, path); }

    /** Called after registration events run — populates ITEMS in definition order. */
    static void fillItemMap() {
        // d.get() only works once the registries are populated, so this must run after
        // registration.
        DEFERRED.forEach((name, d) -> ITEMS.put(name, d.get()));
        // The ore's block item is registered outside item(), so it is added to ITEMS separately.
        // It ends up last in the map.
        ITEMS.put("kyber_ore", KYBER_ORE_ITEM.get());
    }

    /** Adds the mod's items to the vanilla creative tabs. */
    static void addToCreativeTab(BuildCreativeModeTabContentsEvent e) {
        ResourceKey<CreativeModeTab> key = e.getTabKey();
        if (key == CreativeModeTabs.COMBAT) {
            for (String n : new String[]{"force","blaster","blaster_e11","blaster_dlt19x",
                    "lightsaber_blue","lightsaber_green","lightsaber_purple","lightsaber_red","lightsaber_yellow"}) {
                // DEFERRED.get throws a NullPointerException if any name here was never
                // registered.
                e.accept(DEFERRED.get(n).get());
            }
        } else if (key == CreativeModeTabs.NATURAL_BLOCKS) {
            e.accept(KYBER_ORE_ITEM.get());
        } else if (key == CreativeModeTabs.INGREDIENTS) {
            for (String c : new String[]{"blue", "green", "purple", "red", "yellow"}) e.accept(DEFERRED.get("kyber_" + c).get());
        }
    }

    // ---- classification by item name ----
    public static boolean is(ItemStack stack, String name) {
        Item i = ITEMS.get(name);
        return i != null && stack.is(i);
    }

    /** Returns the unprefixed item name if the player holds a Force item, else null. */
    public static String heldModItem(Player p) {
        ItemStack stack = p.getMainHandItem();
        // Returns the first match in ITEMS order. An empty hand matches nothing and returns null.
        for (Map.Entry<String, Item> en : ITEMS.entrySet()) if (stack.is(en.getValue())) return en.getKey();
        return null;
    }

    public static boolean isSaber(String name) { return name != null && name.startsWith("lightsaber_"); }

    public static boolean isBlaster(String name) {
        // A plain prefix match, so "blaster", "blaster_e11" and "blaster_dlt19x" all count.
        return name != null && name.startsWith("blaster");
    }
}
