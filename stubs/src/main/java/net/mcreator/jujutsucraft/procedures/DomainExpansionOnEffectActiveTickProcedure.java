// Stand-in of the base mod for running the add-on here: each tick of an open domain keeps its barrier standing.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class DomainExpansionOnEffectActiveTickProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        DomainExpansionCreateBarrierProcedure.execute(world, x, y, z, entity);
    }
}
