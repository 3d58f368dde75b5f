// Stand-in of Minecraft 1.20.1 (CompoundTag) for running the add-on here: a typed map; missing keys
// read 0, 0.0, false or "".
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    public void m_128362_(String key, UUID value) {
        values.put(key, value);
    }

    public void m_128379_(String key, boolean value) {
        values.put(key, value);
    }

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    /**
     * A missing key gives null here, unlike Minecraft, which throws.
     */
    public UUID m_128342_(String key) {
        return values.get(key) instanceof UUID uuid ? uuid : null;
    }

    public boolean m_128403_(String key) {
        return values.get(key) instanceof UUID;
    }

    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    public int m_128451_(String key) {
        return values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public double m_128459_(String key) {
        return values.get(key) instanceof Number number ? number.doubleValue() : 0.0D;
    }

    public String m_128461_(String key) {
        Object value = values.get(key);
        return value instanceof String string ? string : "";
    }

    public boolean m_128471_(String key) {
        Object value = values.get(key);
        return value instanceof Boolean bool ? bool : value instanceof Number number && number.intValue() != 0;
    }

    public void m_128473_(String key) {
        values.remove(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
