// Stand-in of Minecraft 1.20.1 (MinecraftServer) for running the add-on here: its levels, player
// list, advancements, commands, and work queued for its main thread.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();
    private final Queue<Runnable> queued = new ArrayDeque<>();

    public MinecraftServer() {
        levels.add(new ServerLevel(this));
    }

    public ServerLevel overworld() {
        return levels.get(0);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    public Commands m_129892_() {
        return commands;
    }

    public void execute(Runnable work) {
        queued.add(work);
    }

    // One server tick: the queued work first, then every level.
    public void tick() {
        while (!queued.isEmpty()) {
            queued.poll().run();
        }
        for (ServerLevel level : levels) {
            level.tick();
        }
    }
}
