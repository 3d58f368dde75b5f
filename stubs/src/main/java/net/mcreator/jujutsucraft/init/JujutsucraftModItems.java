// Stand-in of the base mod for running the add-on here: the items the add-on hands out or checks,
// registered under their ids.
package net.mcreator.jujutsucraft.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class JujutsucraftModItems {
    public static final RegistryObject<Item> PISTOL = register("pistol");
    public static final RegistryObject<Item> ITEM_BULLET = register("item_bullet");
    public static final RegistryObject<Item> SPLIT_SOUL_KATANA = register("split_soul_katana");
    public static final RegistryObject<Item> LOUDSPEAKER = register("loudspeaker");

    private JujutsucraftModItems() {
    }

    public static void init() {
    }

    private static RegistryObject<Item> register(String path) {
        return ForgeRegistries.ITEMS.register(new ResourceLocation("jujutsucraft", path), new Item());
    }
}
