// Stand-in of the base mod for running the add-on here: its main class, which the host constructs before
// the add-on, as Forge constructs a dependency first.
package net.mcreator.jujutsucraft;

import net.mcreator.jujutsucraft.init.JujutsucraftModBlocks;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;

public class JujutsucraftMod {
    public static final String MODID = "jujutsucraft";

    public JujutsucraftMod() {
        JujutsucraftModVariables.init();
        JujutsucraftModItems.init();
        JujutsucraftModBlocks.JUJUTSU_BARRIER.get();
        JujutsucraftModMobEffects.CURSED_TECHNIQUE.get();
        JujutsucraftModEntities.NUE.get();
    }
}
