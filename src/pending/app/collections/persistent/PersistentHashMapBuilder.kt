/*
 * Mutable builder over a persistent hash trie. It starts from the root of a PersistentHashMap and
 * passes itself as mutator to every TrieNode edit. put and removeEntry clear replacedValue before
 * the trie call and return it afterwards. remove(key, value) counts as a success only if size
 * changed. So the trie calls report their results through this builder. build gives back the
 * source map when root is the same object, and otherwise publishes a new map and starts a fresh
 * MutabilityOwnership.
 */
package app.collections.persistent

import app.collections.persistent.PersistentHashMap
import app.collections.persistent.TrieNode
import app.collections.persistent.MutabilityOwnership
import app.collections.persistent.ValuesView
import app.collections.persistent.MapView

internal class PersistentHashMapBuilder<E, V> : AbstractMutableMap<E, V> {

    var sourceMap: PersistentHashMap<E, V>
    /**
     * Cleared before each put or remove, so a key that was not there gives back null and not an
     * older value.
     */
    var replacedValue: V? = null

    var modCount: Int
    var root: TrieNode<E, V>
    override var size: Int
    /**
     * build swaps in a new token after each publish, so later edits use a token that differs from
     * the one in use when the map was built.
     */
    var mutationOwnership = MutabilityOwnership()

    /**
     * This shares the source map's root rather than copying it. That makes build return sourceMap
     * until something changes.
     */
    constructor(map: PersistentHashMap<E, V>) {
        root = map.root
        sourceMap = map
        modCount = 0
        size = map.size
    }

    override val entries: MutableSet<MutableMap.MutableEntry<E, V>>
        get() {
            // View index 0 gives entries and index 1 gives keys. Both are live views over this
            // builder.
            return MapView(viewIndex = 0, builder = this)
        }

    override fun get(key: E): V? {
        return findValue(key = key)
    }

    override val keys: MutableSet<E>
        get() {
            return MapView(viewIndex = 1, builder = this)
        }

    override fun put(
        key: E,
        value: V
    ): V? {
        replacedValue = null
        root = root.put(
            key = key,
            keyHash = key.hashCode(),
            value = value,
            keyShift = 0,
            mutator = this
        )
        return replacedValue
    }

    @Suppress("UNCHECKED_CAST")
    override fun putAll(from: Map<out E, V>) {
        // A persistent map or a builder is merged trie to trie, and a builder is built first. Any
        // other map goes through super.putAll.
        val fromMap = when (from) {
            is PersistentHashMap<*, *> -> from
            is PersistentHashMapBuilder<*, *> -> from.build()
            else -> null
        }
        if (fromMap != null) {
            val oldSize = size
            val replacedCount = DeltaCounter()
            replacedCount.count = 0
            root = root.mutate(
                keyShift = 0,
                mutator = this,
                node = fromMap.root as TrieNode<E, V>,
                replacedCount = replacedCount
            )
            // With 5 entries here, 3 incoming and 1 key in both, the new size is 5 + 3 - 1 = 7.
            val newSize = oldSize + fromMap.size - replacedCount.count
            // Size and modCount change only when the count moves. A merge that only overwrites
            // values leaves modCount as it was.
            if (oldSize != newSize) {
                updateSize(size = newSize)
            }
        } else {
            super.putAll(from)
        }
    }

    override fun remove(key: E): V? {
        return removeEntry(key = key)
    }

    override fun remove(key: E, value: V): Boolean {
        val oldSize = size
        // A null result means the trie is now empty, so the shared empty node takes its place.
        root = root.removeWithValue(
            key = key,
            value = value,
            keyHash = key.hashCode(),
            keyShift = 0,
            mutator = this
        ) ?: TrieNode.EMPTY_NODE
        return oldSize != size
    }

    fun build(): PersistentHashMap<E, V> {
        // The check is by identity, so an unchanged root returns the same map without allocating.
        return if (root === sourceMap.root) {
            sourceMap
        } else {
            mutationOwnership = MutabilityOwnership()
            val map = PersistentHashMap(
                root = root,
                size = size
            )
            sourceMap = map
            map
        }
    }

    override fun clear() {
        // This goes through updateSize, so modCount goes up even when the map was already empty.
        root = TrieNode.EMPTY_NODE
        updateSize(
            size = 0
        )
    }

    override fun containsKey(key: E): Boolean {
        return root.containsKey(
            key = key,
            keyHash = key.hashCode(),
            keyShift = 0
        )
    }

    override fun containsValue(value: V): Boolean {
        return super.containsValue(value)
    }

    fun findValue(key: E): V? {
        return root.get(
            key = key,
            keyHash = key.hashCode(),
            keyShift = 0
        )
    }

    override fun getOrDefault(
        key: E,
        defaultValue: V
    ): V {
        return super.getOrDefault(
            key,
            defaultValue
        )
    }

    /**
     * Size changes made here also raise modCount.
     */
    fun updateSize(
        size: Int
    ) {
        this.size = size
        modCount++
    }

    fun removeEntry(key: E): V? {
        replacedValue = null
        root = root.remove(
            key = key,
            keyHash = key.hashCode(),
            keyShift = 0,
            mutator = this
        ) ?: TrieNode.EMPTY_NODE
        return replacedValue
    }

    override val values: MutableCollection<V>
        get() {
            return ValuesView(builder = this)
        }
}
