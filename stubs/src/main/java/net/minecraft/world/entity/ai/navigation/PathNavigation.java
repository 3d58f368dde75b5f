// Stand-in of Minecraft 1.20.1 (PathNavigation) for running the add-on here: walks straight toward
// an entity, a step a tick, at the mob's speed times the given factor.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Entity goal;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public void m_26573_() {
        goal = null;
    }

    public boolean m_5624_(Entity goal, double speed) {
        this.goal = goal;
        this.speed = speed;
        return true;
    }

    public void tick() {
        if (goal == null || !goal.m_6084_()) {
            goal = null;
            return;
        }
        Vec3 toGoal = goal.m_20182_().m_82546_(mob.m_20182_());
        double step = Math.min(toGoal.m_82553_(), speed * mob.m_21133_(Attributes.f_22279_));
        Vec3 move = toGoal.m_82541_().m_82490_(step);
        mob.setPos(mob.m_20185_() + move.f_82479_, mob.m_20186_() + move.f_82480_, mob.m_20189_() + move.f_82481_);
    }
}
