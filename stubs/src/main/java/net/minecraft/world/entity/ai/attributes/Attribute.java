// Stand-in of Minecraft 1.20.1 (Attribute) for running the add-on here: a name and a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String name;
    private final double defaultValue;

    public Attribute(String name, double defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public double defaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
