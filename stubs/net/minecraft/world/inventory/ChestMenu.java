// Stand-in for Minecraft's ChestMenu: a chest screen over a container; what a click does is the subclass's.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class ChestMenu {
    private final MenuType type;
    private final int containerId;
    private final Container container;
    private final int rows;

    /**
     * The player inventory is ignored, and no slots or size check are made as in ChestMenu.
     */
    protected ChestMenu(MenuType type, int containerId, Inventory playerInventory, Container container, int rows) {
        this.type = type;
        this.containerId = containerId;
        this.container = container;
        this.rows = rows;
    }

    public Container getContainer() { return container; }

    public abstract void clicked(int slotId, int button, ContainerInput input, Player player);
    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);
}
