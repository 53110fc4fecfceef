// Stand-in for NeoForge's mod loader: the loading sequence the game runs for a mod, shared by the example and the tests.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private ModLoader() {}

    /** What each creative tab holds once the mods are loaded; filled last, so empty until then. */
    private static final Map<ResourceKey<CreativeModeTab>, List<Item>> TABS = new LinkedHashMap<>();

    /**
     * Loads the mod once a JVM, as the game does: checks META-INF/neoforge.mods.toml declares it,
     * constructs the @Mod class with the mod bus and its container, registers blocks then items,
     * runs common setup and fills the creative tabs. Returns the tabs.
     */
    public static synchronized Map<ResourceKey<CreativeModeTab>, List<Item>> load(Class<?> modClass)
            throws IOException, ReflectiveOperationException {
        // Later calls return the first tabs, whatever class is passed.
        if (!TABS.isEmpty()) return TABS;
        String modId = modClass.getAnnotation(Mod.class).value();
        try (InputStream in = modClass.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            String toml = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only a modId = "..." line with double quotes matches; TOML also allows single-quoted
            // strings.
            if (!Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"" + Pattern.quote(modId) + "\"").matcher(toml).find())
                throw new IllegalStateException("META-INF/neoforge.mods.toml does not declare mod " + modId);
        }
        IEventBus modBus = BusBuilder.builder().build();
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer(modId));
        modBus.post(new RegisterEvent(RegisterEvent.BLOCKS));
        modBus.post(new RegisterEvent(RegisterEvent.ITEMS));
        modBus.post(new FMLCommonSetupEvent());
        for (ResourceKey<CreativeModeTab> key : CreativeModeTabs.allTabs())
            TABS.put(key, modBus.post(new BuildCreativeModeTabContentsEvent(key)).getEntries());
        return TABS;
    }
}
