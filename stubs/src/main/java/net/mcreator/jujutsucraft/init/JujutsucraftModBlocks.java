// Stand-in of the base mod for running the add-on here: the barrier block.
package net.mcreator.jujutsucraft.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.RegistryObject;

public final class JujutsucraftModBlocks {
    public static final RegistryObject<Block> JUJUTSU_BARRIER = new RegistryObject<>(new ResourceLocation("jujutsucraft", "jujutsu_barrier"),
            new Block("jujutsucraft:jujutsu_barrier", false, false, false));

    private JujutsucraftModBlocks() {
    }
}
