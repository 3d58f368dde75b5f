// Stand-in of Minecraft 1.20.1 (TagKey) for running the add-on here: a tag's name.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class TagKey<T> {
    private final ResourceLocation location;

    private TagKey(ResourceLocation location) {
        this.location = location;
    }

    /**
     * Drops the registry, so same-named tags of two registries are equal, unlike Minecraft.
     */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(location);
    }

    public ResourceLocation location() {
        return location;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TagKey<?> tag && tag.location.equals(location);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }
}
