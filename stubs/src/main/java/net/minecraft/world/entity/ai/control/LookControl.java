// Stand-in of Minecraft 1.20.1 (LookControl) for running the add-on here: turns the mob's head and
// body to face an entity at once.
package net.minecraft.world.entity.ai.control;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24960_(Entity target, float maxYaw, float maxPitch) {
        mob.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
        mob.m_5618_(mob.m_146908_());
    }
}
