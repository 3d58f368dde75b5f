// Stand-in of Minecraft 1.20.1 (DamageSource) for running the add-on here: a kind, the entity that
// struck and the entity behind it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity direct;
    private final Entity causing;

    public DamageSource(String type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public Entity m_7640_() {
        return direct;
    }

    public Entity m_7639_() {
        return causing;
    }

    public boolean bypassesInvulnerability() {
        return type.equals("genericKill");
    }
}
