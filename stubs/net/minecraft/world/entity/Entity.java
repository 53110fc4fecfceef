// Stand-in for Minecraft's Entity: a thing in a level with a position, a movement, a box, flags and tags.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    /**
     * Every entity falls at 0.08 a tick here; in Minecraft, items fall at 0.04 and experience orbs
     * at 0.03.
     */
    private static final double GRAVITY = 0.08;

    private final UUID uuid;
    private final float width;
    private final float height;
    private final Set<String> tags = new HashSet<>();
    private Level level;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean onGround, noGravity, invisible, glowing, customNameVisible, removed;
    private Component customName;
    /** Set when the movement was changed by force (the game then syncs it to the client). */
    public boolean hurtMarked;

    protected Entity(UUID uuid, Level level, double x, double y, double z, float width, float height) {
        this.uuid = uuid;
        this.level = level;
        this.width = width;
        this.height = height;
        teleportTo(x, y, z);
    }

    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public float getBbWidth() { return width; }
    public float getBbHeight() { return height; }
    public boolean onGround() { return onGround; }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public void teleportTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves to another level of the same server. */
    public void teleportTo(Level to, double x, double y, double z) {
        level.removeEntity(this);
        level = to;
        to.addFreshEntity(this);
        teleportTo(x, y, z);
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }
    public void push(double dx, double dy, double dz) { setDeltaMovement(deltaMovement.add(dx, dy, dz)); }

    public void setYRot(float yaw) { yRot = yaw; }
    public void setXRot(float pitch) { xRot = pitch; }

    /** Unit vector along yaw and pitch: yaw 0 looks to +Z, yaw -90 to +X, pitch 90 straight down. */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }

    public Set<String> entityTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }

    public void setNoGravity(boolean value) { noGravity = value; }
    public void setInvisible(boolean value) { invisible = value; }
    public void setGlowingTag(boolean value) { glowing = value; }
    public void setCustomName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean value) { customNameVisible = value; }

    public Component getName() {
        return customName != null ? customName : Component.literal(getClass().getSimpleName());
    }

    /** Things that are not alive take no damage. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    /** One tick of movement: move, land on solid ground, then gravity and drag. */
    public void tick() {
        Vec3 d = deltaMovement;
        x += d.x;
        y += d.y;
        z += d.z;
        onGround = false;
        // Only a downward move lands; unlike Minecraft, walls and ceilings never stop movement
        // here.
        if (d.y <= 0) {
            while (solidAt(y)) y = Math.floor(y) + 1;
            onGround = solidAt(y - 1.0E-3);
        }
        double dy = fall(onGround ? 0 : d.y);
        double friction = onGround ? 0.546 : 0.91;
        deltaMovement = new Vec3(d.x * friction, dy * 0.98, d.z * friction);
    }

    /** The vertical speed after this tick's gravity. */
    protected double fall(double dy) { return noGravity ? dy : dy - GRAVITY; }

    private boolean solidAt(double atY) { return !level.getBlockState(BlockPos.containing(x, atY, z)).isAir(); }
}
