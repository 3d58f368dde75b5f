/*
 * Picks a random entry from one of three skill tables, using the level's random source, and writes
 * it as a double into the entity's "skill" persistent value. An empty table leaves the stored
 * value unchanged.
 */
package com.midevex.jujutsucraftrio.procedures;

import com.midevex.jujutsucraftrio.RioConstants;

import net.minecraft.world.entity.Entity;

public final class RioRandomSkillProcedure {
    private RioRandomSkillProcedure() {
    }

    public static void randomPhysical(Entity entity) {
        setRandomSkill(entity, RioConstants.PHYSICAL_SKILLS);
    }

    public static void randomTechnique(Entity entity) {
        setRandomSkill(entity, RioConstants.TECHNIQUE_SKILLS);
    }

    public static void randomDomain(Entity entity) {
        if (RioConstants.DOMAIN_SKILLS.length == 0) {
            return;
        }

        // Domain entries are technique ids, so the stored skill is the id times 100 plus the
        // domain base slot. For example, an id of 12 with a base slot of 20 would store 1220.
        int index = entity.m_9236_().f_46441_.m_188503_(RioConstants.DOMAIN_SKILLS.length);
        int techniqueId = RioConstants.DOMAIN_SKILLS[index];
        entity.getPersistentData().m_128347_("skill", techniqueId * 100 + RioConstants.DOMAIN_BASE_SLOT);
    }

    private static void setRandomSkill(Entity entity, int[] values) {
        if (values.length == 0) {
            return;
        }

        int index = entity.m_9236_().f_46441_.m_188503_(values.length);
        entity.getPersistentData().m_128347_("skill", values[index]);
    }
}
