// Stand-in of the base mod for running the add-on here: the change-technique key steps the selected slot
// of the active technique up by one (down while sneaking), from 0 to 20 and round.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class KeyChangeTechniqueOnKeyPressedProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            double technique = vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique;
            int slot = Math.floorMod((int) vars.PlayerSelectCurseTechnique + (entity.m_6144_() ? -1 : 1), 21);
            TechniqueDecideProcedure.execute(entity, false, false, 0.0D, technique, slot, "jujutsu.technique." + (int) technique + "." + slot);
        });
    }
}
