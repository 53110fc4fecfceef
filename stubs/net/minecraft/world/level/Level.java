// Stand-in for Minecraft's Level: one dimension, a flat world (stone below y=64, air above) with its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("minecraft", "overworld");
    public static final ResourceKey<Level> NETHER = ResourceKey.create("minecraft", "the_nether");
    public static final ResourceKey<Level> END = ResourceKey.create("minecraft", "the_end");
    public static final int GROUND_Y = 64;

    private final ResourceKey<Level> dimension;
    private final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension) { this.dimension = dimension; }

    public ResourceKey<Level> dimension() { return dimension; }

    public abstract boolean isClientSide();

    public BlockState getBlockState(BlockPos pos) {
        return pos.getY() < GROUND_Y ? BlockState.STONE : BlockState.AIR;
    }

    /**
     * Always true with no id check; Minecraft's server refuses an entity whose UUID is already
     * present.
     */
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** Takes an entity out without ending it (a player leaving or changing level). */
    public void removeEntity(Entity entity) { entities.remove(entity); }

    /** Entities still in the world, in the order they came. */
    public List<Entity> getAllEntities() {
        return entities.stream().filter(e -> !e.isRemoved()).toList();
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return getAllEntities().stream()
                .filter(e -> e != except && e.getBoundingBox().intersects(box) && filter.test(e)).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntities(null, box, type::isInstance).stream().map(type::cast).toList();
    }

    /** No audio here: sounds are accepted and dropped. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    /** Moves every entity one tick, then lets go of the removed ones. */
    public void tickEntities() {
        for (Entity e : List.copyOf(entities)) if (!e.isRemoved()) e.tick();
        entities.removeIf(Entity::isRemoved);
    }
}
