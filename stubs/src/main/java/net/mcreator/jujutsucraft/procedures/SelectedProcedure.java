// Stand-in of the base mod for running the add-on here: after a technique is chosen, the selection starts
// again at slot 0.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SelectedProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> TechniqueDecideProcedure.execute(entity,
                false, true, 0.0D, vars.PlayerCurseTechnique, 0.0D, "jujutsu.technique.attack1"));
    }
}
