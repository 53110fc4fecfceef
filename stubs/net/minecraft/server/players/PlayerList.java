// Stand-in for Minecraft's PlayerList: who is online; players join and leave through it.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Players who were here before keep their place and inventory, as the game's player files do. */
    private final Map<String, ServerPlayer> known = new HashMap<>();
    /** The server's operators, who may run admin commands. */
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public void op(ServerPlayer p) { ops.add(p.getUUID()); }

    public boolean isOp(ServerPlayer p) { return ops.contains(p.getUUID()); }

    public ServerPlayer login(String name) {
        // Minecraft builds a new player at each login and loads its saved data; here the same
        // object comes back.
        ServerPlayer p = known.computeIfAbsent(name, n -> new ServerPlayer(server, server.getLevel(Level.OVERWORLD), n));
        players.add(p);
        p.level().addFreshEntity(p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    public void logout(ServerPlayer p) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        players.remove(p);
        p.level().removeEntity(p);
    }
}
