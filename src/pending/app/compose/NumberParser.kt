/*
 * Handles one gesture per call: after a starting change it sends a press to interactionSource,
 * reads events until the tracked change passes the c test or drifts beyond touchSlop, then sends
 * one follow-up built from that press.
 */
package app.compose

import p.c1_2

/**
 * Pointer handler that emits press, release and cancel interactions, and invokes the click
 * callback when the pointer goes up within the touch slop and inside the bounds.
 */
class NumberParser(
    val interactionSource: q.j_2,
    val touchSlop: Float,
    val onClick: K.c0_2<() -> Unit>
) : suspend (o0.A_2) -> Unit {
    override suspend fun invoke(scope: o0.A_2) {
        val down: o0.s_2 = c1_2.b(scope, false, o0.j_2.Initial)
        val press = q.l_2(down.c)
        interactionSource.b(press)
        var clicked = false
        var drag = 0L
        while (true) {
            val event: o0.i_2 = scope.a(o0.j_2.Initial)
            // An event with no matching change skips both branches and ends the gesture as a
            // non-click.
            val change: o0.s_2? = event.a.firstOrNull { o0.r_2.a(it.a, down.a) }
            if (change != null) {
                if (o0.q_2.c(change)) {
                    // A click needs the summed drag within touchSlop and the position inside the
                    // bounds, edges included.
                    clicked = if (c0.c_2.c(drag) <= touchSlop) {
                        // The packed size holds width in the upper 32 bits and height in the lower
                        // 32, so 0x0000012C000000C8 gives 300 by 200.
                        val width = (scope.h.z shr 32).toInt().toFloat()
                        val position = change.c
                        val positionX = c0.c_2.d(position)
                        if (0.0f <= positionX && positionX <= width) {
                            val height = (scope.h.z and 0xffffffffL).toInt().toFloat()
                            val positionY = c0.c_2.e(position)
                            0.0f <= positionY && positionY <= height
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                } else {
                    // Movement adds into drag; at or below touchSlop the loop keeps waiting, above
                    // it the gesture ends unclicked.
                    drag = c0.c_2.h(drag, o0.q_2.h(change, true))
                    if (!(c0.c_2.c(drag) > touchSlop)) {
                        continue
                    }
                }
            }
            interactionSource.b(if (clicked) q.m_2(press) else q.k_2(press))
            if (clicked) {
                onClick.value.invoke()
            }
            return
        }
    }
}
