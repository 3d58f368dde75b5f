/*
 * Adds an injection at the head of the base mod's rabbit AI procedure's execute method. The
 * injected method has an empty body and never cancels, so the original rabbit AI runs exactly as
 * before for every call.
 */
package com.midevex.jujutsucraftrio.mixin;

import net.mcreator.jujutsucraft.procedures.AIRabbitProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AIRabbitProcedure.class)
public class AIRabbitProcedureMixin {

    /**
     * 空注入：不做任何改动，保留原版兔子 AI。
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void jcrio$keepOriginalRabbitAI(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
    }
}
