// Stand-in of Forge 47 for running the add-on here: a registry of ids and values.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class IForgeRegistry<V> {
    private final Map<ResourceLocation, V> byId = new HashMap<>();
    private final Map<V, ResourceLocation> byValue = new HashMap<>();

    public <T extends V> RegistryObject<T> register(ResourceLocation id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
        return new RegistryObject<>(id, value);
    }

    public ResourceLocation getKey(V value) {
        return byValue.get(value);
    }

    public V getValue(ResourceLocation id) {
        return byId.get(id);
    }
}
