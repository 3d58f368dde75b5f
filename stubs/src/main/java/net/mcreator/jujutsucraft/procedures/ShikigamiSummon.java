// Stand-in of the base mod for running the add-on here: what its summon procedures share. A player calls
// the shikigami: it spawns where the player stands, owned by the player, and the selected cost is
// taken.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

final class ShikigamiSummon {
    private ShikigamiSummon() {
    }

    static void summon(LevelAccessor world, double x, double y, double z, Entity entity, EntityType<Mob> type, int count) {
        if (!(world instanceof ServerLevel level) || !(entity instanceof Player player)) {
            return;
        }
        for (int i = 0; i < count; i++) {
            Mob mob = type.m_20615_(level);
            mob.m_7678_(x + i, y, z, player.m_146908_(), 0.0F);
            mob.getPersistentData().m_128359_("OWNER_UUID", player.m_20149_());
            level.m_7967_(mob);
        }
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            vars.PlayerCursePower = Math.max(0.0D, vars.PlayerCursePower - vars.PlayerSelectCurseTechniqueCost);
            vars.syncPlayerVariables(player);
        });
    }
}
