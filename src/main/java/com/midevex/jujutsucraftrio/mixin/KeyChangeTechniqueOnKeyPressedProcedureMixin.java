/*
 * Takes over the base mod's technique-change key handler for three techniques from this mod. The
 * player's active technique is read from the base mod's player variables. For a matching
 * technique, it either applies the currently selected slot (when changing is locked) or cycles the
 * selection, and then cancels the original. Non-player entities and all other techniques fall
 * through to the base mod's handler.
 */
package com.midevex.jujutsucraftrio.mixin;

import com.midevex.jujutsucraftrio.RioConstants;
import com.midevex.jujutsucraftrio.procedures.RioConstructionTechniqueProcedure;
import com.midevex.jujutsucraftrio.procedures.RioRozetsuTechniqueProcedure;
import com.midevex.jujutsucraftrio.procedures.RioTechniqueProcedure;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyChangeTechniqueOnKeyPressedProcedure.class)
public class KeyChangeTechniqueOnKeyPressedProcedureMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void jcrio$handleRioTechnique(LevelAccessor world, double x, double y, double z, Entity entity,
                                                 CallbackInfo ci) {
        if (!(entity instanceof Player player)) {
            return;
        }
        // If the capability is missing, the code reads a freshly constructed default instance, so
        // it never hits a null.
        JujutsucraftModVariables.PlayerVariables vars =
                player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                        .orElse(new JujutsucraftModVariables.PlayerVariables());
        // The second technique is used only while the SecondTechnique flag is set. The stored
        // double is truncated to an int.
        int technique = (int) (vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique);
        if (technique == RioConstants.OGAMI_TECHNIQUE_ID) {
            // When noChangeTechnique is set, the already selected slot is executed directly
            // instead of moving the selection.
            if (vars.noChangeTechnique) {
                RioTechniqueProcedure.execute(player, (int) vars.PlayerSelectCurseTechnique);
            } else {
                // Passes the entity's m_6144_ result to cycle as its second argument.
                RioTechniqueProcedure.cycle(player, entity.m_6144_());
            }
            // Cancelling here stops the base mod from also switching the technique for this press.
            ci.cancel();
            return;
        }
        if (technique == RioConstants.MAI_TECHNIQUE_ID) {
            if (vars.noChangeTechnique) {
                RioConstructionTechniqueProcedure.execute(player, (int) vars.PlayerSelectCurseTechnique);
            } else {
                RioConstructionTechniqueProcedure.cycle(player, entity.m_6144_());
            }
            ci.cancel();
            return;
        }
        if (technique == RioConstants.ROZETSU_TECHNIQUE_ID) {
            if (vars.noChangeTechnique) {
                boolean changed = RioRozetsuTechniqueProcedure.execute(player, (int) vars.PlayerSelectCurseTechnique);
                // A false result for the selected slot triggers one retry with slot 0. The result
                // of that retry is not checked.
                if (!changed) {
                    RioRozetsuTechniqueProcedure.execute(player, 0);
                }
            } else {
                RioRozetsuTechniqueProcedure.handleCycle(player, entity.m_6144_());
            }
            ci.cancel();
        }
    }
}
