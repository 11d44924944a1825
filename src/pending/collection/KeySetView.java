/*
 * Presents an ArrayMap's keys as a java.util.Set by reading them from the map in place. Lookups,
 * removals and clear write through to the map, while add and addAll throw
 * UnsupportedOperationException. Iteration uses ContainerIterator in key mode, and size always
 * reports the map's current size.
 */
package collection;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class KeySetView implements Set {
    public final ArrayMap map;

    public KeySetView(ArrayMap arrayMap) {
        this.map = arrayMap;
    }

    @Override
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    /**
     * Clearing the set removes every map entry, values included.
     */
    @Override
    public final void clear() {
        map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return map.containsKey(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return map.containsAll(collection);
    }

    /**
     * Equal when the other Set has the same size and the map's containsAll accepts all of its
     * elements; a NullPointerException or ClassCastException raised while checking counts as not
     * equal.
     */
    @Override
    public final boolean equals(Object obj) {
        ArrayMap arrayMap = map;
        boolean result = true;
        if (this != obj) {
            if (obj instanceof Set) {
                Set set = (Set) obj;
                try {
                    if (arrayMap.size == set.size() && arrayMap.containsAll(set)) {
                        return result;
                    }
                } catch (NullPointerException | ClassCastException e) {
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * Sums key hash codes, counting null as 0, so equal sets hash alike whatever the order of
     * their keys.
     */
    @Override
    public final int hashCode() {
        ArrayMap arrayMap = map;
        int hash = 0;
        for (int i = arrayMap.size - 1; i >= 0; i--) {
            Object key = arrayMap.keyAt(i);
            hash += key == null ? 0 : key.hashCode();
        }
        return hash;
    }

    @Override
    public final boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new ContainerIterator(map, 0);
    }

    @Override
    public final boolean remove(Object obj) {
        ArrayMap arrayMap = map;
        int indexOf = arrayMap.indexOf(obj);
        if (indexOf >= 0) {
            arrayMap.removeAt(indexOf);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        return map.removeAll(collection);
    }

    /**
     * Walks from the end so that removeAt shifting later entries down never skips a key not yet
     * checked; returns true only if some key was removed.
     */
    @Override
    public final boolean retainAll(Collection collection) {
        ArrayMap arrayMap = map;
        int originalSize = arrayMap.size;
        for (int i = originalSize - 1; i >= 0; i--) {
            if (!collection.contains(arrayMap.keyAt(i))) {
                arrayMap.removeAt(i);
            }
        }
        return originalSize != arrayMap.size;
    }

    @Override
    public final int size() {
        return map.size;
    }

    @Override
    public final Object[] toArray() {
        ArrayMap arrayMap = map;
        int count = arrayMap.size;
        Object[] objArr = new Object[count];
        for (int i = 0; i < count; i++) {
            objArr[i] = arrayMap.keyAt(i);
        }
        return objArr;
    }

    /**
     * Reuses the given array when it is long enough, otherwise allocates one with the same runtime
     * component type. A longer array gets null just after the last key: 3 keys in a length-5 array
     * leave slot 3 null.
     */
    @Override
    public final Object[] toArray(Object[] objArr) {
        ArrayMap arrayMap = map;
        int count = arrayMap.size;
        if (objArr.length < count) {
            objArr = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), count);
        }
        for (int i = 0; i < count; i++) {
            objArr[i] = arrayMap.keyAt(i);
        }
        if (objArr.length > count) {
            objArr[count] = null;
        }
        return objArr;
    }
}
