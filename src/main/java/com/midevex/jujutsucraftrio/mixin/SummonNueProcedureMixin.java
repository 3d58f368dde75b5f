/*
 * Adds a tail injection to the base mod's Nue summon procedure that passes the server level and
 * summoning server player to the rabbit boost handler. Unlike the Max Elephant and rabbit hooks,
 * no cost snapshot is taken beforehand.
 */
package com.midevex.jujutsucraftrio.mixin;

import com.midevex.jujutsucraftrio.event.RioRabbitBoostHandler;

import net.mcreator.jujutsucraft.procedures.SummonNueProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SummonNueProcedure.class)
public class SummonNueProcedureMixin {

    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jcrio$boostNue(LevelAccessor world, double x, double y, double z, Entity entity,
                                       CallbackInfo ci) {
        // The callback fires only when both the world and the summoner are server-side. It runs
        // after the original procedure has finished its final return path.
        if (world instanceof ServerLevel serverLevel && entity instanceof ServerPlayer player) {
            RioRabbitBoostHandler.onNueSummon(serverLevel, player);
        }
    }
}
