// Stand-in of Minecraft 1.20.1 (PlayerList, with Forge's player events) for running the add-on here:
// joins, logouts and respawns. A respawn makes a new player with the old UUID and fresh variables.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /**
     * No Forge login event is posted here, unlike Minecraft with Forge.
     */
    public ServerPlayer placeNewPlayer(ServerLevel level, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, level);
        player.setPos(x, y, z);
        players.add(player);
        level.m_7967_(player);
        return player;
    }

    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_9236_().removeEntity(player);
        players.remove(player);
    }

    public ServerPlayer respawn(ServerPlayer old) {
        ServerPlayer fresh = new ServerPlayer(server, old.m_284548_());
        fresh.setUUID(old.m_20148_());
        // Keeps the old position, where Minecraft moves a respawned player to their bed or the
        // world spawn.
        fresh.setPos(old.m_20185_(), old.m_20186_(), old.m_20189_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !old.m_6084_()));
        old.m_9236_().removeEntity(old);
        players.set(players.indexOf(old), fresh);
        old.m_284548_().m_7967_(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        return fresh;
    }
}
