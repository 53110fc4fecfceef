// Stand-in for NeoForge's DeferredRegister: a mod's list of things to register, made when the game registers.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final String registry;
    private final String namespace;
    private final List<DeferredHolder<? extends T>> entries = new ArrayList<>();

    private DeferredRegister(String registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static Items createItems(String namespace) { return new Items(namespace); }
    public static Blocks createBlocks(String namespace) { return new Blocks(namespace); }

    /** Takes part in the mod bus's registration of this register's registry. */
    public void register(IEventBus modBus) {
        // Hooking the same register to a bus twice adds a second listener and binds its entries
        // twice; NeoForge throws instead.
        modBus.addListener(RegisterEvent.class, e -> {
            if (e.getRegistry().equals(registry)) entries.forEach(DeferredHolder::bind);
        });
    }

    <H extends DeferredHolder<? extends T>> H add(H holder) {
        // There is no check for a repeated name or for adding after registration, both of which
        // NeoForge's DeferredRegister rejects with an exception.
        entries.add(holder);
        return holder;
    }

    Identifier id(String name) { return Identifier.fromNamespaceAndPath(namespace, name); }

    public static class Items extends DeferredRegister<Item> {
        private Items(String namespace) { super(RegisterEvent.ITEMS, namespace); }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory) {
            Identifier id = id(name);
            return add(new DeferredItem<I>(id, () -> factory.apply(new Item.Properties().setId(id))));
        }

        public DeferredItem<BlockItem> registerSimpleBlockItem(String name, DeferredBlock<?> block) {
            return registerItem(name, p -> new BlockItem(block.get(), p));
        }
    }

    public static class Blocks extends DeferredRegister<Block> {
        private Blocks(String namespace) { super(RegisterEvent.BLOCKS, namespace); }

        public <B extends Block> DeferredBlock<B> registerBlock(String name,
                Function<BlockBehaviour.Properties, ? extends B> factory, UnaryOperator<BlockBehaviour.Properties> properties) {
            Identifier id = id(name);
            return add(new DeferredBlock<B>(id, () -> factory.apply(properties.apply(BlockBehaviour.Properties.of().setId(id)))));
        }
    }
}
