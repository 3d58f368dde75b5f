// Stand-in of the base mod for running the add-on here: records the selected skill (slot, name and cost)
// in the player variables and syncs them.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public class TechniqueDecideProcedure {
    public static void execute(Entity entity, boolean cursewave, boolean physical, double cost, double techniqueId, double slot, String name) {
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            vars.PlayerSelectCurseTechnique = slot;
            vars.PlayerSelectCurseTechniqueName = name;
            vars.PlayerSelectCurseTechniqueCost = cost;
            vars.PlayerSelectCurseTechniqueCostOrgin = cost;
            vars.syncPlayerVariables(entity);
        });
    }
}
