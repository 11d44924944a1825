/*
 * Presents the keys of a c_2 map as a set: contains asks the map's containsKey, b() returns the
 * map's e field, and iterator gives the map and the start key to a new MapKeyIterator. EMPTY uses
 * one sentinel for both start and seed.
 */
package app.collections;

import D2.i_2;
import P.c_2;
import R.b_2;

import java.util.Iterator;

public final class MapKeySet extends i_2 implements N.b_2 {
    public static final MapKeySet EMPTY;
    public final Object start;
    public final Object seed;
    public final c_2 map;

    static {
        b_2 empty;
        // The empty set uses the same sentinel for both ends.
        EMPTY = new MapKeySet(empty = b_2.a, empty, c_2.f);
    }

    public MapKeySet(Object start, Object seed, c_2 map) {
        this.start = start;
        this.seed = seed;
        this.map = map;
    }

    @Override
    public final int b() {
        c_2 map = this.map;
        // Calling getClass() makes a null map fail here with NullPointerException before e is
        // read.
        map.getClass();
        return map.e;
    }

    @Override
    public final boolean contains(Object o) {
        return this.map.containsKey(o);
    }

    @Override
    public final Iterator iterator() {
        c_2 map = this.map;
        Object start = this.start;
        return new MapKeyIterator(start, map);
    }
}
