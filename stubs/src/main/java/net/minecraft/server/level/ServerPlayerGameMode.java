// Stand-in of Minecraft 1.20.1 (ServerPlayerGameMode) for running the add-on here.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameType = GameType.SURVIVAL;

    public GameType m_9290_() {
        return gameType;
    }

    public void change(GameType gameType) {
        this.gameType = gameType;
    }
}
