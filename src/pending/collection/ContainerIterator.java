/*
 * Walks an ArrayMap's keys or values, or an ArrayBacking's elements, by index, and remove writes
 * through to the source. The element count is captured at construction and changes only through
 * this iterator's own removes.
 */
package collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ContainerIterator implements Iterator, markers.ContainerCursor {
    // 0 walks map keys, 1 walks map values, 2 walks the elements of an ArrayBacking
    public int kind;
    public Object source;
    public int index;
    public int size;
    public boolean canRemove;

    public ContainerIterator(int size) {
        this.size = size;
    }

    public ContainerIterator(ArrayMap map, int kind) {
        this(map.size);
        this.kind = kind;
        this.source = map;
    }

    public ContainerIterator(ArrayBacking array) {
        this(array.size);
        kind = 2;
        source = array;
    }

    @Override
    public final boolean hasNext() {
        return index < size;
    }

    @Override
    public final Object next() {
        int position = index;
        Object value;
        if (!hasNext()) throw new NoSuchElementException();
        switch (this.kind) {
            case 0: value = ((ArrayMap) source).keyAt(this.index);
                break;
            case 1: value = ((ArrayMap) source).valueAt(this.index);
                break;
            default: value = ((ArrayBacking) source).elements[position];
                break;
        }
        index++;
        canRemove = true;
        return value;
    }

    /**
     * Steps index back to the element last returned, removes it from the source and shrinks size,
     * so the next call to next yields the element that shifted into that slot. Example: size 3 and
     * two next calls leave index 2; remove deletes element 1, leaving index 1 and size 2. Clearing
     * canRemove makes two removes in a row throw.
     */
    @Override
    public final void remove() {
        if (!canRemove) {
            throw new IllegalStateException("Call next() before removing an element.");
        }
        index--;
        switch (this.kind) {
            case 0: ((ArrayMap) source).removeAt(this.index);
                break;
            case 1: ((ArrayMap) source).removeAt(this.index);
                break;
            default: ((ArrayBacking) source).removeAt(this.index);
                break;
        }
        size--;
        canRemove = false;
    }
}
