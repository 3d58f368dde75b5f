/*
 * Applies the same begin/end radius-override bracket to the base mod's per-tick domain effect
 * procedure. Because this procedure runs every tick while the effect is active, the handler's
 * begin and end are called once per tick, in that order, around each original execution.
 */
package com.midevex.jujutsucraftrio.mixin;

import com.midevex.jujutsucraftrio.event.RioRabbitBoostHandler;

import net.mcreator.jujutsucraft.procedures.DomainExpansionOnEffectActiveTickProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DomainExpansionOnEffectActiveTickProcedure.class)
public class DomainExpansionOnEffectActiveTickProcedureMixin {

    /**
     * 与 CreateBarrier 相同：原版每 tick 执行期间临时覆盖领域半径，执行结束时恢复。
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void jcrio$beginDomainOverride(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        RioRabbitBoostHandler.beginDomainRadiusOverride(world, entity);
    }

    /**
     * This runs only when execution reaches the final return of execute. Earlier returns or
     * exceptions in the original skip the end call.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jcrio$endDomainOverride(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        RioRabbitBoostHandler.endDomainRadiusOverride(world, entity);
    }
}
