// Stand-in for NeoForge's DeferredBlock: a registered block.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public class DeferredBlock<T extends Block> extends DeferredHolder<T> {
    DeferredBlock(Identifier id, Supplier<? extends T> factory) { super(id, factory); }
}
