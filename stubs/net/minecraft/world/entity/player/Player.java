// Stand-in for Minecraft's Player: a living entity with an inventory, hands and sneaking.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    /**
     * The offhand always stays empty, unlike a real player's.
     */
    private final ItemStack offhand = ItemStack.EMPTY;
    private boolean shiftKeyDown;

    protected Player(UUID uuid, Level level, double x, double y, double z) {
        super(uuid, level, x, y, z, 0.6f, 1.8f, 20);
    }

    public Inventory getInventory() { return inventory; }
    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }
    public ItemStack getOffhandItem() { return offhand; }
    /**
     * The eyes stay at 1.62 while sneaking, though a crouching player's eyes sit at 1.27.
     */
    public Vec3 getEyePosition() { return position().add(0, 1.62, 0); }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean value) { shiftKeyDown = value; }

    public abstract boolean isSpectator();
}
