/*
 * Brackets the base mod's domain barrier creation with a pair of injections. The head injection
 * asks the rabbit boost handler to begin its radius override, and the tail injection asks it to
 * end it. The two calls therefore share whatever state the handler keeps between them.
 */
package com.midevex.jujutsucraftrio.mixin;

import com.midevex.jujutsucraftrio.event.RioRabbitBoostHandler;

import net.mcreator.jujutsucraft.procedures.DomainExpansionCreateBarrierProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DomainExpansionCreateBarrierProcedure.class)
public class DomainExpansionCreateBarrierProcedureMixin {

    /**
     * 原版执行开始时临时覆盖领域半径，执行结束时恢复。
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void jcrio$beginDomainOverride(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        RioRabbitBoostHandler.beginDomainRadiusOverride(world, entity);
    }

    /**
     * A TAIL injection sits before the method's final return only. If execute leaves through an
     * earlier return or an exception, this end call is skipped for that run.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jcrio$endDomainOverride(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        RioRabbitBoostHandler.endDomainRadiusOverride(world, entity);
    }
}
