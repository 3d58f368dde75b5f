// Stand-in of Minecraft 1.20.1 (AttributeInstance) for running the add-on here: a base value and
// modifiers by UUID; the value applies additions, then base multipliers, then total multipliers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Runnable onChange;
    private double baseValue;

    public AttributeInstance(double baseValue, Runnable onChange) {
        this.baseValue = baseValue;
        this.onChange = onChange;
    }

    public void m_22100_(double baseValue) {
        this.baseValue = baseValue;
        onChange.run();
    }

    public double m_22115_() {
        return baseValue;
    }

    public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    public void m_22125_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.getId(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        onChange.run();
    }

    public double getValue() {
        double added = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.ADDITION) {
                added += modifier.getAmount();
            }
        }
        double value = added;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) {
                value += added * modifier.getAmount();
            }
        }
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                value *= 1.0D + modifier.getAmount();
            }
        }
        // The result is returned unclamped; the game clamps it to the attribute's range, so here
        // modifiers can push max health below zero.
        return value;
    }
}
