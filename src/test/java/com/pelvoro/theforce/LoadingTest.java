/*
 * Loads the mod once with System.err sent into LOG, then checks the activation message, the order
 * and identifiers of the registered items, and what each creative tab holds.
 */
package com.pelvoro.theforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModLoader;

class LoadingTest {
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    /** The log of the one load of this JVM. */
    @BeforeAll
    static void load() throws Exception {
        PrintStream err = System.err;
        // Standard error is swapped only around the load, so LOG holds just the load's messages.
        System.setErr(new PrintStream(LOG, true, StandardCharsets.UTF_8));
        try {
            ModLoader.load(TheForce.class);
        } finally {
            // Restored in finally so a failing load does not leave standard error sent into LOG.
            System.setErr(err);
        }
    }

    @Test
    void loaderRegistersTheItemsFillsTheMapAndLogs() {
        assertTrue(LOG.toString(StandardCharsets.UTF_8).contains("The Force activated"));
        // Compares the key order too, so the item map must keep registration order.
        assertEquals(List.of("force", "blaster", "blaster_e11", "blaster_dlt19x",
                "lightsaber_blue", "kyber_blue", "lightsaber_green", "kyber_green", "lightsaber_purple", "kyber_purple",
                "lightsaber_red", "kyber_red", "lightsaber_yellow", "kyber_yellow", "kyber_ore"),
                List.copyOf(ModRegistry.ITEMS.keySet()));
        // Every item prints as its "theforce:" identifier.
        ModRegistry.ITEMS.forEach((name, item) -> assertEquals("theforce:" + name, item.toString()));
        assertEquals("theforce:kyber_ore", ModRegistry.KYBER_ORE.get().toString());
    }

    @Test
    void creativeTabsHoldTheModsItems() throws Exception {
        // Loads again only to get the tab map; the test expects this call to give the same lists.
        Map<ResourceKey<CreativeModeTab>, List<Item>> tabs = ModLoader.load(TheForce.class);
        assertEquals("[theforce:force, theforce:blaster, theforce:blaster_e11, theforce:blaster_dlt19x, "
                + "theforce:lightsaber_blue, theforce:lightsaber_green, theforce:lightsaber_purple, "
                + "theforce:lightsaber_red, theforce:lightsaber_yellow]", tabs.get(CreativeModeTabs.COMBAT).toString());
        assertEquals("[theforce:kyber_ore]", tabs.get(CreativeModeTabs.NATURAL_BLOCKS).toString());
        assertEquals("[theforce:kyber_blue, theforce:kyber_green, theforce:kyber_purple, theforce:kyber_red, "
                + "theforce:kyber_yellow]", tabs.get(CreativeModeTabs.INGREDIENTS).toString());
    }
}
