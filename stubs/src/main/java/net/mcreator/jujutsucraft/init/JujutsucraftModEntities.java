// Stand-in of the base mod for running the add-on here: the entity types the add-on spawns or checks,
// with their sizes, base stats, Ten Shadows tag, AI and held weapons.
package net.mcreator.jujutsucraft.init;

import java.util.function.Consumer;

import net.mcreator.jujutsucraft.procedures.AIRabbitProcedure;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

/**
 * Entity types that each spawn a plain Mob, holding an item when an equip action is given.
 * Minecraft and Forge differ in two ways: entity type tags come from data pack files, and base
 * attributes come from an attribute creation event. This stub sets both in code on the type. Its
 * RegistryObject also holds the type at once, whereas Forge's get throws until registration has
 * run.
 */
public final class JujutsucraftModEntities {
    public static final TagKey<EntityType<?>> TEN_SHADOWS = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("jujutsucraft", "ten_shadows_technique"));

    public static final RegistryObject<EntityType<Mob>> EIGHT_HANDLED_SWORD_DIVERGENT_SILA_DIVINE_GENERAL_MAHORAGA = register(
            "eight_handled_sword_divergent_sila_divine_general_mahoraga", 1.4F, 4.0F, null,
            type -> type.tag(TEN_SHADOWS).attribute(Attributes.f_22276_, 500.0D));
    public static final RegistryObject<EntityType<Mob>> MAX_ELEPHANT = register("max_elephant", 3.0F, 3.0F, null,
            type -> type.tag(TEN_SHADOWS).attribute(Attributes.f_22276_, 100.0D).attribute(Attributes.f_22281_, 10.0D));
    public static final RegistryObject<EntityType<Mob>> NUE = register("nue", 1.5F, 1.5F, null,
            type -> type.tag(TEN_SHADOWS).attribute(Attributes.f_22276_, 40.0D).attribute(Attributes.f_22281_, 6.0D));
    public static final RegistryObject<EntityType<Mob>> RABBIT_ESCAPE = register("rabbit_escape", 0.4F, 0.5F, null,
            type -> type.tag(TEN_SHADOWS).attribute(Attributes.f_22276_, 6.0D).attribute(Attributes.f_22279_, 0.3D)
                    .ai(mob -> AIRabbitProcedure.execute(mob.m_9236_(), mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), mob)));
    public static final RegistryObject<EntityType<Mob>> ROZETSU_SHIKIGAMI_VESSEL = register("rozetsu_shikigami_vessel", 0.6F, 1.8F, null,
            type -> type.attribute(Attributes.f_22281_, 4.0D));
    public static final RegistryObject<EntityType<Mob>> ZENIN_MAKI_CULLING_GAME = register("zenin_maki_culling_game", 0.6F, 1.8F,
            mob -> mob.setMainHandItem(new ItemStack(JujutsucraftModItems.PISTOL.get(), 1)), type -> type.attribute(Attributes.f_22281_, 12.0D));
    public static final RegistryObject<EntityType<Mob>> FUSHIGURO_TOJI_BUG = register("fushiguro_toji_bug", 0.6F, 1.8F,
            mob -> mob.setMainHandItem(new ItemStack(JujutsucraftModItems.SPLIT_SOUL_KATANA.get(), 1)), type -> type.attribute(Attributes.f_22281_, 12.0D));

    private JujutsucraftModEntities() {
    }

    private static RegistryObject<EntityType<Mob>> register(String path, float width, float height, Consumer<Mob> equip,
            Consumer<EntityType<Mob>> setup) {
        ResourceLocation id = new ResourceLocation("jujutsucraft", path);
        EntityType<Mob> type = new EntityType<>(id, (t, level) -> {
            Mob mob = new Mob(t, level);
            if (equip != null) {
                equip.accept(mob);
            }
            return mob;
        }, width, height);
        setup.accept(type);
        return new RegistryObject<>(id, type);
    }
}
