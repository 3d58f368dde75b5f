// Stand-in of the base mod for running the add-on here: builds the domain's barrier at the map's
// DomainExpansionRadius around the caster: a barrier block at the top and at the four sides.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModBlocks;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class DomainExpansionCreateBarrierProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(world instanceof ServerLevel level)) {
            return;
        }
        int radius = (int) Math.round(JujutsucraftModVariables.MapVariables.get(world).DomainExpansionRadius);
        BlockPos center = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        for (BlockPos pos : new BlockPos[] { center.m_7918_(0, radius, 0), center.m_7918_(radius, 0, 0), center.m_7918_(-radius, 0, 0),
                center.m_7918_(0, 0, radius), center.m_7918_(0, 0, -radius) }) {
            level.m_7731_(pos, JujutsucraftModBlocks.JUJUTSU_BARRIER.get().m_49966_(), 3);
        }
    }
}
