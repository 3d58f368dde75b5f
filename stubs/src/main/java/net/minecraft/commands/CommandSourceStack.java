// Stand-in of Minecraft 1.20.1 (CommandSourceStack) for running the add-on here: who runs a command
// and where.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    public final Vec3 position;
    public final ServerLevel level;
    public final int permission;
    public final String textName;
    public final MinecraftServer server;
    public final Entity entity;

    /**
     * Ignores the source, rotation and display name, which Minecraft's CommandSourceStack keeps.
     */
    public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permission,
            String textName, Component displayName, MinecraftServer server, Entity entity) {
        this.position = position;
        this.level = level;
        this.permission = permission;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }
}
