// Stand-in of Minecraft 1.20.1 (ServerAdvancementManager) for running the add-on here: reads
// data/<namespace>/advancements/<path>.json from the class path, with Mixin's copy of Gson.
package net.minecraft.server;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import org.spongepowered.include.com.google.gson.Gson;
import org.spongepowered.include.com.google.gson.JsonElement;
import org.spongepowered.include.com.google.gson.JsonObject;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> loaded = new HashMap<>();

    /**
     * Loads on first request and caches it, where Minecraft holds all advancements loaded at data
     * reload.
     */
    public Advancement m_136041_(ResourceLocation id) {
        return loaded.computeIfAbsent(id, ServerAdvancementManager::load);
    }

    private static Advancement load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/advancements/" + id.m_135815_() + ".json";
        try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            JsonObject json = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            List<String> criteria = new ArrayList<>();
            for (Entry<String, JsonElement> field : json.entrySet()) {
                if (field.getKey().equals("criteria")) {
                    // Only criterion names are read; Minecraft also reads parent, display, rewards
                    // and requirements.
                    for (Entry<String, JsonElement> criterion : field.getValue().getAsJsonObject().entrySet()) {
                        criteria.add(criterion.getKey());
                    }
                }
            }
            return new Advancement(id, criteria);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(path, e);
        }
    }
}
