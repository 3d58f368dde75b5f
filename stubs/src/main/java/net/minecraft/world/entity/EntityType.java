// Stand-in of Minecraft 1.20.1 (EntityType) for running the add-on here: an id, a factory, a size,
// default attribute values and tags. Its text is the description id, as the game's.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>(new ResourceLocation("player"), null, 0.6F, 1.8F);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(new ResourceLocation("item"),
            (type, level) -> new ItemEntity(level, 0.0D, 0.0D, 0.0D, ItemStack.f_41583_), 0.25F, 0.25F);
    public static final EntityType<Mob> ZOMBIE = new EntityType<>(new ResourceLocation("zombie"), Mob::new, 0.6F, 1.95F);

    private final ResourceLocation id;
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float width;
    private final float height;
    private final Map<Attribute, Double> attributeDefaults = new HashMap<>();
    private final Set<TagKey<EntityType<?>>> tags = new HashSet<>();
    private Consumer<Mob> ai = mob -> {
    };

    public EntityType(ResourceLocation id, BiFunction<EntityType<T>, Level, T> factory, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    public static ResourceLocation m_20613_(EntityType<?> type) {
        return type.id;
    }

    public T m_20615_(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    /**
     * Only tags added through tag() count; the game reads entity type tags from data packs.
     */
    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return tags.contains(tag);
    }

    public EntityType<T> tag(TagKey<EntityType<?>> tag) {
        tags.add(tag);
        return this;
    }

    public EntityType<T> attribute(Attribute attribute, double value) {
        attributeDefaults.put(attribute, value);
        return this;
    }

    public double attributeDefault(Attribute attribute) {
        return attributeDefaults.getOrDefault(attribute, attribute.defaultValue());
    }

    // The type's own AI step, run each tick a mob of it lives (the base mod's AI procedures).
    public EntityType<T> ai(Consumer<Mob> ai) {
        this.ai = ai;
        return this;
    }

    public void aiTick(Mob mob) {
        ai.accept(mob);
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    @Override
    public String toString() {
        return "entity." + id.m_135827_() + "." + id.m_135815_();
    }
}
