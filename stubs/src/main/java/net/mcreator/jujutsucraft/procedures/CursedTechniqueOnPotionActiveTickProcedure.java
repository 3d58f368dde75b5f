// Stand-in of the base mod for running the add-on here: the cursed technique effect's tick runs the skill in
// "skill" once: a player pays the selected cost, a skill ending in 20 opens a domain (the domain
// expansion effect), and the skill run is kept as "skill_used" before "skill" is cleared.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class CursedTechniqueOnPotionActiveTickProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        double skill = entity.getPersistentData().m_128459_("skill");
        if (skill == 0.0D) {
            return;
        }
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            vars.PlayerCursePower = Math.max(0.0D, vars.PlayerCursePower - vars.PlayerSelectCurseTechniqueCost);
            vars.syncPlayerVariables(entity);
        });
        if (Math.round(skill) % 100 == 20 && entity instanceof LivingEntity living) {
            living.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get(), 200, 0, false, false));
        }
        entity.getPersistentData().m_128347_("skill_used", skill);
        entity.getPersistentData().m_128347_("skill", 0.0D);
    }
}
