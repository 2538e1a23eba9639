// Stand-in (stubs/) for the game's NonNullList: a fixed-size list with a default element.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * clear() throws here, while the game's NonNullList refills a withSize list with its default.
 */
public final class NonNullList<E> extends AbstractList<E> {
    private final List<E> items;

    private NonNullList(List<E> items) {
        this.items = items;
    }

    public static <E> NonNullList<E> withSize(int size, E fill) {
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, Objects.requireNonNull(fill))));
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public E set(int index, E value) {
        return items.set(index, Objects.requireNonNull(value));
    }

    @Override
    public int size() {
        return items.size();
    }
}
