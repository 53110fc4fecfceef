// Stand-in for Minecraft's BlockState: the two blocks the stand-in's flat worlds are made of.
package net.minecraft.world.level.block.state;

public final class BlockState {
    public static final BlockState AIR = new BlockState(true);
    public static final BlockState STONE = new BlockState(false);

    private final boolean air;

    private BlockState(boolean air) { this.air = air; }

    public boolean isAir() { return air; }

    /** The flat worlds hold stone and air only, so no block is a liquid. */
    public boolean liquid() { return false; }
}
