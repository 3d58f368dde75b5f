/*
 * Hooks both ends of the base mod's Max Elephant summon so the rabbit boost handler can act on it.
 * At the head it takes a cost snapshot for the summoning server player, before the original body
 * runs. At the tail it passes the server level and player to the handler's summon callback.
 */
package com.midevex.jujutsucraftrio.mixin;

import com.midevex.jujutsucraftrio.event.RioRabbitBoostHandler;

import net.mcreator.jujutsucraft.procedures.SummonMaxElephantProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SummonMaxElephantProcedure.class)
public class SummonMaxElephantProcedureMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void jcrio$prepareCost(LevelAccessor world, double x, double y, double z, Entity entity,
                                          CallbackInfo ci) {
        // The head needs only a server player, and any world type is accepted.
        if (entity instanceof ServerPlayer player) {
            RioRabbitBoostHandler.snapshotMaxElephantCost(player);
        }
    }

    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jcrio$boostMaxElephant(LevelAccessor world, double x, double y, double z, Entity entity,
                                               CallbackInfo ci) {
        // The tail also requires a ServerLevel. A snapshot can therefore be taken without a
        // matching summon callback when the world is not a ServerLevel.
        if (world instanceof ServerLevel serverLevel && entity instanceof ServerPlayer player) {
            RioRabbitBoostHandler.onMaxElephantSummon(serverLevel, player);
        }
    }
}
