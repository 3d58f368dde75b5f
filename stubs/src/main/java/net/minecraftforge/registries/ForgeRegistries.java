// Stand-in of Forge 47 for running the add-on here: the item registry.
package net.minecraftforge.registries;

import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry<>();

    private ForgeRegistries() {
    }
}
