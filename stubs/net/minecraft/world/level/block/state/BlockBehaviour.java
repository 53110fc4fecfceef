// Stand-in for Minecraft's BlockBehaviour: here only the holder of a block's Properties.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.resources.Identifier;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    /**
     * Strength, light and tool settings are kept but never read, so unlike in Minecraft they
     * change no block.
     */
    public static class Properties {
        private Identifier id;
        private float destroyTime, explosionResistance;
        private ToIntFunction<BlockState> lightEmission = state -> 0;
        private boolean requiresCorrectToolForDrops;

        public static Properties of() { return new Properties(); }

        public Identifier getId() { return id; }
        public Properties setId(Identifier id) { this.id = id; return this; }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) { this.lightEmission = lightEmission; return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
    }
}
