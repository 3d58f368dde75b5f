// Stand-in of Forge 47 for running the add-on here: a value that may be absent.
package net.minecraftforge.common.util;

import java.util.function.Consumer;
import java.util.function.Function;

public class LazyOptional<T> {
    private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);
    private final T value;

    private LazyOptional(T value) {
        this.value = value;
    }

    /**
     * Takes the value itself, not a supplier resolved on first use as in Forge, and has no
     * invalidation.
     */
    public static <T> LazyOptional<T> of(T value) {
        return value == null ? empty() : new LazyOptional<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        return value != null ? of(mapper.apply(value)) : empty();
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }
}
