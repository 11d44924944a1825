package app.ui3

import app.ime.ListEntry
import app.ime.ui.StateSetter

/**
 * Waits for a press on an entry with a known, non-empty size, then for a long press, and drags it.
 * The drag start is reported first; the success or failure handler runs at the end, and the failure
 * handler also runs when something throws before the drag result is known.
 */
suspend fun visibleEntryTracker(
    scope: o0.A_2,
    tracker: TranslateViewModel,
    entriesState: K.c0_2,
    callback: K.c0_2,
    scrollOffset: K.c0_2,
    onSuccess: K.c0_2,
    onFailure: K.c0_2
) {
    val down = p.c1_2.c(scope, 2) as o0.s_2
    // The press point is shifted by tracker.offset before the hit test.
    val position = c0.c_2.h(down.c, tracker.offset)
    var visible: ListEntry? = null
    // The first entry in list order whose rect contains the point wins. Entries without bounds or
    // rect are skipped.
    val iterator = (entriesState.value as List<*>).iterator()
    while (true) {
        if (!iterator.hasNext()) break else {
            val item = iterator.next() as ListEntry
            val entryBounds = tracker.itemBounds[item]
            if (entryBounds == null) continue
            val rect = entryBounds.rect
            if (rect != null && rect.a(position)) {
                visible = item
                break
            }
        }
    }
    if (visible == null) return
    val bounds = tracker.itemBounds[visible] ?: return
    // Width is in the high 32 bits, height in the low 32 bits
    if ((bounds.size shr 32).toInt() <= 0 || (0xffffffffL and bounds.size).toInt() <= 0) return
    val range = bounds.size
    val residence = (p.E.b(scope, down.a) as o0.s_2?) ?: return
    // Stays true until the drag result is known, so a later throw from onSuccess does not also
    // call onFailure.
    var pending = true
    try {
        (callback.value as (Any?, Any?) -> Any?).invoke(visible, P0.j_2(range))
        val a = residence.a
        val onDrag = StateSetter(scrollOffset, 19)
        val completed = p.E.c(scope, a, onDrag) as Boolean
        pending = false
        if (completed) {
            // Pending changes that pass o0.q_2.b get change.a() before onSuccess runs.
            for (element in scope.h.v.a as Iterable<*>) {
                val change = element as o0.s_2
                if (o0.q_2.b(change)) {
                    change.a()
                }
            }
            (onSuccess.value as () -> Any?).invoke()
        } else {
            (onFailure.value as () -> Any?).invoke()
        }
    } catch (e2: Throwable) {
        if (pending) {
            (onFailure.value as () -> Any?).invoke()
        }
        // Rethrown after cleanup so cancellation and errors still reach the caller.
        throw e2
    }
}
