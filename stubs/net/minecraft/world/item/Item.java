// Stand-in for Minecraft's Item: a kind of item, named by its id.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public class Item {
    private final Identifier id;
    private final Properties properties;

    public Item(Properties properties) {
        // A missing id stays null here, while a real Item throws without setId.
        this.id = properties.id;
        this.properties = properties;
    }

    @Override public String toString() { return String.valueOf(id); }

    public static class Properties {
        private Identifier id;
        private int maxStackSize = 64;
        private Rarity rarity;
        private boolean fireResistant;

        public Properties setId(Identifier id) { this.id = id; return this; }
        public Properties stacksTo(int size) { maxStackSize = size; return this; }
        public Properties rarity(Rarity r) { rarity = r; return this; }
        public Properties fireResistant() { fireResistant = true; return this; }
    }
}
