// Stand-in for Forge's LazyOptional: a capability answer, present or empty.
package net.minecraftforge.common.util;

import java.util.function.Supplier;

/**
 * Has no invalidate, unlike Forge's LazyOptional, so a present answer stays present.
 */
public class LazyOptional<T> {
    private static final LazyOptional<Object> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    public boolean isPresent() {
        return supplier != null;
    }
}
