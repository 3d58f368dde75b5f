/*
 * Intercepts the base mod's per-tick cursed technique procedure at its head and routes the
 * entity's current skill to this mod's own skill procedures. The stored skill number is split into
 * a technique id (the hundreds) and a slot within that technique. A domain slot first notifies the
 * rabbit boost handler, and then the technique id selects one of three prepare methods. When a
 * prepare call reports that it handled the skill, the original procedure is cancelled so it does
 * not run as well. Non-living entities and other technique ids reach the original procedure
 * unchanged.
 */
package com.midevex.jujutsucraftrio.mixin;

import com.midevex.jujutsucraftrio.RioConstants;
import com.midevex.jujutsucraftrio.event.RioRabbitBoostHandler;
import com.midevex.jujutsucraftrio.procedures.RioConstructionSkillProcedure;
import com.midevex.jujutsucraftrio.procedures.RioRozetsuSkillProcedure;
import com.midevex.jujutsucraftrio.procedures.RioSkillProcedure;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueOnPotionActiveTickProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CursedTechniqueOnPotionActiveTickProcedure.class)
public class CursedTechniqueOnPotionActiveTickProcedureMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void jcrio$handleRioSkill(LevelAccessor world, double x, double y, double z, Entity entity,
                                             CallbackInfo ci) {
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        // The "skill" value is stored as a double and rounded to the nearest int. For example,
        // 1234 gives technique 12 and slot 34.
        int skillId = (int) Math.round(living.getPersistentData().m_128459_("skill"));
        int technique = skillId / 100;
        int subId = skillId % 100;
        // This check runs for every technique, before the technique branches, and only for
        // server-side players. Other living entities never notify the boost handler.
        if (subId == RioConstants.DOMAIN_BASE_SLOT && living instanceof ServerPlayer serverPlayer) {
            RioRabbitBoostHandler.onSkillTriggered(serverPlayer, skillId);
        }
        if (technique == RioConstants.OGAMI_TECHNIQUE_ID) {
            boolean cancelled = RioSkillProcedure.prepare(world, x, y, z, living, skillId);
            // The revival slot always cancels the original procedure, even when prepare returns
            // false.
            if (cancelled || subId == RioConstants.SLOT_REVIVAL_TOJI) {
                ci.cancel();
            }
            return;
        }
        // This branch has no early return, unlike the one above, so the Rozetsu check below is
        // still evaluated afterwards.
        if (technique == RioConstants.MAI_TECHNIQUE_ID) {
            boolean cancelled = RioConstructionSkillProcedure.prepare(world, x, y, z, living, skillId);
            if (cancelled) {
                ci.cancel();
            }
        }
        if (technique == RioConstants.ROZETSU_TECHNIQUE_ID) {
            boolean cancelled = RioRozetsuSkillProcedure.prepare(world, x, y, z, living, skillId);
            if (cancelled) {
                ci.cancel();
            }
        }
    }
}
