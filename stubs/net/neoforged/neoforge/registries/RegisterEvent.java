// Stand-in for NeoForge's RegisterEvent: fired once a registry while the game registers its content.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    public static final String BLOCKS = "block";
    public static final String ITEMS = "item";

    private final String registry;

    public RegisterEvent(String registry) { this.registry = registry; }

    public String getRegistry() { return registry; }
}
