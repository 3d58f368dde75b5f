// Stand-in of Minecraft 1.20.1 for running the add-on here: the client's own player; closing its container closes the open screen.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, Level level) {
        super(level);
        this.minecraft = minecraft;
    }

    @Override
    public void m_6915_() {
        minecraft.setScreen(null);
    }
}
