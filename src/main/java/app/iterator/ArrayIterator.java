/*
 * Walks any array, primitive or object, by reflection, so one class covers int[] and String[]
 * alike; primitive elements come back boxed.
 */
package app.iterator;

import java.lang.reflect.Array;
import java.util.Iterator;

/** An {@link Iterator} over the elements of an array. */
public class ArrayIterator implements Iterator<Object> {
    private final Object array;
    private int position = 0;

    public ArrayIterator(Object array) {
        // Rejects a non-array at once rather than on the first hasNext or next call.
        if (!array.getClass().isArray())
            throw new IllegalArgumentException("not an array");
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return position < Array.getLength(array);
    }

    @Override
    public Object next() {
        return Array.get(array, position++);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("cannot remove items from an array");
    }
}
