// Stand-in of Minecraft 1.20.1 (GameRules) for running the add-on here: rules registered by name,
// each level holding its own values (the default until set).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();
    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, type);
        if (KEYS.putIfAbsent(name, key) != null) {
            throw new IllegalStateException("Duplicate game rule registration for " + name);
        }
        return key;
    }

    public static Key<?> byName(String name) {
        return KEYS.get(name);
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        // Each value is made from its type's default on first read, so keys registered after this
        // object exists still work; the game builds every registered value when the rules object
        // is made.
        return (T) rules.computeIfAbsent(key, k -> k.type.factory.get());
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public enum Category {
        PLAYER, MOBS
    }

    public static final class Key<T extends Value<T>> {
        private final String name;
        private final Type<T> type;

        private Key(String name, Type<T> type) {
            this.name = name;
            this.type = type;
        }

        public String getId() {
            return name;
        }
    }

    public static final class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        private Type(Supplier<T> factory) {
            this.factory = factory;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        public abstract void setFromString(String value);
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        private BooleanValue(boolean value) {
            this.value = value;
        }

        public static Type<BooleanValue> m_46250_(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }

        public boolean get() {
            return value;
        }

        @Override
        public void setFromString(String value) {
            this.value = Boolean.parseBoolean(value);
        }
    }
}
