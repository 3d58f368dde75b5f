// Stand-in of the base mod for running the add-on here: a rabbit's AI step, run each tick: it runs at its
// target, or else follows its owner.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

public class AIRabbitProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof Mob rabbit)) {
            return;
        }
        Entity goal = rabbit.m_5448_() != null ? rabbit.m_5448_()
                : GetEntityFromUUIDProcedure.execute(world, rabbit.getPersistentData().m_128461_("OWNER_UUID"));
        if (goal != null && rabbit.m_20280_(goal) > 4.0D) {
            rabbit.m_21573_().m_5624_(goal, 1.0D);
        }
    }
}
