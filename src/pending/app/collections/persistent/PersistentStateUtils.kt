/*
 * Holds the shared empty BitmapNode and rememberCallback. That function keeps one
 * ComposableLambdaImpl in a composer slot and points it at the current block. Two small helpers
 * compute a shift and test whether a scope can be reused.
 */
package app.collections.persistent

import androidx.compose.runtime.Composer

internal object PersistentStateUtils {
    val EMPTY_NODE = BitmapNode(
        0,
        LongArray(0),
        arrayOfNulls<Any>(0)
    )

    fun rememberCallback(
        key: Int,
        block: Function<*>,
        composer: Composer
    ): ComposableLambdaImpl {
        var value = composer.rememberedValue()
        // On the first composition the slot is empty, so a tracked lambda is created and stored.
        // Later compositions reuse it.
        if (value === Composer.Empty) {
            value = ComposableLambdaImpl(key, block, true)
            composer.updateRememberedValue(value)
        }
        val lambda = value as ComposableLambdaImpl
        if (lambda.block != block) {
            val hadNoBlock = lambda.block == null
            lambda.block = block
            // Replacing an existing tracked block invalidates every scope that read the old one.
            if (!hadNoBlock && lambda.tracked) {
                val scope = lambda.scope
                if (scope != null) {
                    scope.owner?.invalidate(scope, null)
                    // Clearing the stored scopes means each of them is invalidated only once for
                    // this change of block.
                    lambda.scope = null
                }
                val scopes = lambda.scopes
                if (scopes != null) {
                    val size = scopes.size
                    for (index in 0 until size) {
                        val item = scopes[index]
                        item.owner?.invalidate(item, null)
                    }
                    scopes.clear()
                }
            }
        }
        return lambda
    }

    /**
     * Precedence makes this level shl ((shift % 10) * 3 + 1). For shift 12 that is 2 * 3 + 1 = 7,
     * so level 1 gives 128.
     */
    fun shiftForLevel(level: Int, shift: Int) = level shl shift % 10 * 3 + 1

    /**
     * A scope can be reused if it is absent or invalid, equals other, or shares other's anchor.
     */
    fun isReusable(scope: ScopeHolder?, other: ScopeHolder) =
        scope == null || scope is ScopeHolder && (!scope.isValid || scope == other || scope.anchor == other.anchor)
}
