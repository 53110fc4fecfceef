// Stand-in for NeoForge's DeferredItem: a registered item.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public class DeferredItem<T extends Item> extends DeferredHolder<T> {
    DeferredItem(Identifier id, Supplier<? extends T> factory) { super(id, factory); }
}
