// Stand-in of Minecraft 1.20.1 for running the add-on here: the client, with its local player, open screen and integrated server.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;

public class Minecraft {
    private static Minecraft instance;
    private final MinecraftServer server;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    private int guiWidth = 427;
    private int guiHeight = 240;

    public Minecraft(MinecraftServer server) {
        this.server = server;
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    public void setScreen(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
    }

    // The window was resized (to this scaled size): the open screen is resized with it.
    public void resizeDisplay(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        if (f_91080_ != null) {
            f_91080_.resize(this, guiWidth, guiHeight);
        }
    }
}
