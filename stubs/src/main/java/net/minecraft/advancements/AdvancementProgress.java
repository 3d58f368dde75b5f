// Stand-in of Minecraft 1.20.1 (AdvancementProgress) for running the add-on here: which criteria
// are granted; done when all are.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracks the granted criteria of one advancement. Unlike Minecraft, where completion needs one
 * criterion from each requirement group, this stub needs every criterion.
 */
public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> granted = new HashSet<>();

    public AdvancementProgress(Advancement advancement) {
        this.advancement = advancement;
    }

    public boolean m_8193_() {
        return !advancement.getCriteria().isEmpty() && granted.containsAll(advancement.getCriteria());
    }

    public Iterable<String> m_8219_() {
        List<String> remaining = new ArrayList<>(advancement.getCriteria());
        remaining.removeAll(granted);
        return remaining;
    }

    public boolean grant(String criterion) {
        return advancement.getCriteria().contains(criterion) && granted.add(criterion);
    }
}
