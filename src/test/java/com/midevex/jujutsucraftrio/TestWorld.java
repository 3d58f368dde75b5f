/*
 * Helpers shared by the tests: starting a Host on the compiled add-on classes, reading a player's
 * variables, running a command at permission level 4, and granting an advancement by completing
 * all of its criteria.
 */
package com.midevex.jujutsucraftrio;

import java.nio.file.Path;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import standin.Host;

/**
 * Starts the add-on in the stand-in host, as the launcher does, and reaches into the world the way
 * the game and its commands would.
 */
final class TestWorld {
    private TestWorld() {
    }

    static Host start() throws Exception {
        // Loads from target/classes, so the add-on has to be compiled before the tests run.
        return Host.start(Path.of("target/classes"));
    }

    static JujutsucraftModVariables.PlayerVariables vars(Player player) {
        // Returns null when the capability is absent, and callers use the result without checking.
        return player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
    }

    static void command(Host host, String command) {
        // The command runs at permission level 4 from a source named "Server" with no entity.
        host.server.m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, Vec3.f_82478_, new Vec2(0.0F, 0.0F),
                host.level, 4, "Server", Component.m_237113_("Server"), host.server, null), command);
    }

    static void award(ServerPlayer player, String id) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
        // Every criterion is awarded, which completes the advancement regardless of how many
        // criteria it has.
        for (String criterion : advancement.getCriteria()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
    }
}
