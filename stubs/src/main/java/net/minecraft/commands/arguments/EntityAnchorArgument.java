// Stand-in of Minecraft 1.20.1 (EntityAnchorArgument) for running the add-on here: where an entity
// looks from.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET, EYES
    }
}
