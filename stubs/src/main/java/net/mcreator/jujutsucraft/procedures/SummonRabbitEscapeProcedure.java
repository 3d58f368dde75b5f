// Stand-in of the base mod for running the add-on here: summons two rabbits.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SummonRabbitEscapeProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        ShikigamiSummon.summon(world, x, y, z, entity, JujutsucraftModEntities.RABBIT_ESCAPE.get(), 2);
    }
}
