// Stand-in for Minecraft's Block: a kind of block, named by its id.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class Block extends BlockBehaviour {
    public Block(BlockBehaviour.Properties properties) { super(properties); }

    @Override public String toString() { return String.valueOf(properties.getId()); }
}
