// Stand-in of the base mod for running the add-on here: its effects. The cursed technique and domain
// expansion effects run their procedures each tick they are active.
package net.mcreator.jujutsucraft.init;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueOnPotionActiveTickProcedure;
import net.mcreator.jujutsucraft.procedures.DomainExpansionOnEffectActiveTickProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.RegistryObject;

/**
 * In Minecraft, an effect's applyEffectTick runs only while isDurationEffectTick is true, and for
 * a new effect that does not override it, as here, that is never. These RegistryObjects are also
 * filled at once, unlike Forge's, which stay empty until registration.
 */
public final class JujutsucraftModMobEffects {
    public static final RegistryObject<MobEffect> DOMAIN_EXPANSION = register("domain_expansion", new MobEffect("domain_expansion") {
        @Override
        public void applyEffectTick(LivingEntity entity, int amplifier) {
            DomainExpansionOnEffectActiveTickProcedure.execute(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
        }
    });
    public static final RegistryObject<MobEffect> CURSED_TECHNIQUE = register("cursed_technique", new MobEffect("cursed_technique") {
        @Override
        public void applyEffectTick(LivingEntity entity, int amplifier) {
            CursedTechniqueOnPotionActiveTickProcedure.execute(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
        }
    });
    public static final RegistryObject<MobEffect> COOLDOWN_TIME_COMBAT = register("cooldown_time_combat", new MobEffect("cooldown_time_combat"));
    public static final RegistryObject<MobEffect> SCALE_CHANGE = register("scale_change", new MobEffect("scale_change"));

    private JujutsucraftModMobEffects() {
    }

    private static RegistryObject<MobEffect> register(String path, MobEffect effect) {
        return new RegistryObject<>(new ResourceLocation("jujutsucraft", path), effect);
    }
}
