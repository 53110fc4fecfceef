// Stand-in for Minecraft's ServerPlayer: a connected player; what the client would show is printed.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final String name;
    private GameType gameMode = GameType.SURVIVAL;
    private String actionBar;
    private int containerCounter;
    /** The open menu, or null. */
    public ChestMenu containerMenu;

    /** A new player stands at the world spawn, on the ground at 0 64 0; offline players keep a UUID made from the name. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), level, 0, Level.GROUND_Y, 0);
        this.server = server;
        this.name = name;
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    @Override public Component getName() { return Component.literal(name); }

    public void sendSystemMessage(Component message) { server.print("[chat] " + message.getString()); }

    /** The action bar is printed only when its text changes. */
    public void sendSystemMessage(Component message, boolean actionBar) {
        if (!actionBar) {
            sendSystemMessage(message);
        } else if (!message.getString().equals(this.actionBar)) {
            this.actionBar = message.getString();
            server.print("[bar] " + this.actionBar);
        }
    }

    public GameType gameMode() { return gameMode; }

    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }

    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    /** Builds the menu and shows its title and every slot that holds something. */
    public void openMenu(SimpleMenuProvider provider) {
        // Unlike the game, a menu already open is not closed first and no container id is
        // returned.
        containerMenu = provider.createMenu(++containerCounter, getInventory(), this);
        server.print("[menu] " + provider.getDisplayName().getString());
        Container c = containerMenu.getContainer();
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (s.isEmpty()) continue;
            Component custom = s.get(DataComponents.CUSTOM_NAME);
            StringBuilder line = new StringBuilder("  " + i + ": " + (custom != null ? custom.getString() : s.getItem()));
            ItemLore lore = s.get(DataComponents.LORE);
            if (lore != null) for (Component l : lore.lines()) line.append(" | ").append(l.getString());
            server.print(line.toString());
        }
    }

    public void closeContainer() {
        // Closing leaves null here, while in the game the player's own inventory menu becomes
        // current again.
        containerMenu = null;
        server.print("[menu closed]");
    }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this); }
}
