// Stand-in for Minecraft's MenuType: the kind of a menu screen.
package net.minecraft.world.inventory;

public final class MenuType {
    public static final MenuType GENERIC_9x6 = new MenuType();

    private MenuType() {}
}
