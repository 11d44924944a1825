/*
 * Unrelated top-level helpers that share no state. They are a long-packing function, two functions
 * that take a composer and a changed bitmask and decide from them whether to run their body, a
 * 16-byte block doubling, a recursive class lookup on a SerialDescriptor, and throw helpers.
 */
package ime.bar

import android.graphics.Paint
import android.graphics.Rect
import kotlinx.serialization.descriptors.SerialDescriptor

// Puts the value in the high 32 bits and 0 in the low 32 bits.
fun packIntToLong(v: Int): Long {
    val n = m0.a_2.n
    // Example: v = -1 sign-extends, so the result is 0xFFFFFFFF00000000.
    return (v.toLong() shl 32) or (0L and 0xffffffffL)
}

fun OneHandContent(
    modifier: W.q_2,
    state: s.t_2,
    padding: r.Z_2,
    reversed: Boolean,
    arrangement: r.i_2,
    alignment: W.c_2,
    behavior: p.m_2,
    enabled: Boolean,
    content: Function1<*, *>,
    composer: K.p_2,
    changed: Int
) {
    composer.S(-740714857)

    // dirty holds a 3-bit field per parameter, with parameter i (counted from 0) at bits 3i+1 to
    // 3i+3. Each field is copied from changed when it is set there, and otherwise filled with 4 or
    // 2 depending on composer.f or composer.h.
    var dirty = if ((changed and 6) == 0) {
        (if (composer.f(modifier)) 4 else 2) or changed
    } else {
        changed
    }

    if ((changed and 48) == 0) {
        dirty = dirty or 16
    }

    dirty = (if ((changed and 384) == 0) dirty or (if (composer.f(padding)) 256 else 128) else dirty) or 3072

    if ((changed and 24576) == 0) {
        dirty = dirty or (if (composer.f(arrangement)) 16384 else 8192)
    }

    // The fields at bits 16-18, 19-21 and 22-24 get fixed values here instead of a check of their
    // arguments.
    dirty = 12582912 or (if ((1572864 and changed) == 0) 720896 or dirty else 196608 or dirty)

    if ((100663296 and changed) == 0) {
        dirty = dirty or (if (composer.h(content)) 67108864 else 33554432)
    }

    var reverse = reversed
    var scrollEnabled = enabled
    val listState: s.t_2
    val listAlignment: W.c_2
    val listBehavior: p.m_2

    // Mask 38347923 keeps bit 0 and the lowest bit of every field. The body is skipped only when
    // bit 0 is clear, all of those field bits are set and composer.x() is true. Example: a
    // modifier field of 4 has its lowest bit (2) clear, so the body runs.
    if ((38347923 and dirty) == 38347922 && composer.x()) {
        composer.L()
        listState = state
        listAlignment = alignment
        listBehavior = behavior
    } else {
        composer.N()
        val flags: Int
        // When bit 0 of changed is set and composer.w() is false, the given state, alignment and
        // behavior are kept. Otherwise defaults are built below, and reversed and enabled are
        // forced to false and true.
        if ((changed and 1) != 0 && !composer.w()) {
            composer.L()
            flags = dirty and 0x380070.inv()
            listState = state
            listAlignment = alignment
            listBehavior = behavior
        } else {
            val empty = K.l_2.a
            s.w_2.a
            val noKeys = arrayOf<Any>()
            val saver = s.t_2.w
            val stateChanged = composer.d(0) or composer.d(0)
            // Each remembered value reuses the result of composer.G() unless the key check is true
            // or that result is K.l_2.a. In either of those cases a new value is built and passed
            // to composer.a0.
            var rememberedInit = composer.G()
            if (stateChanged || rememberedInit === empty) {
                rememberedInit = s.v_2(0, 0)
                composer.a0(rememberedInit)
            }
            val initState = rememberedInit as () -> s.t_2
            reverse = false
            listState = C1.x_2.G(noKeys, saver, null, initState, composer, 0, 4) as s.t_2
            val startAlignment = W.b_2.p
            l.V_2.a
            val density = composer.k(v0.g0_2.f) as P0.b_2
            val densityChanged = composer.c(density.e())
            var rememberedDecay = composer.G()
            if (densityChanged || rememberedDecay === empty) {
                val decayFunction = B.X_2(density)
                rememberedDecay = m.z_2(decayFunction)
                composer.a0(rememberedDecay)
            }
            val decay = rememberedDecay as m.z_2
            val decayChanged = composer.f(decay)
            var rememberedBehavior = composer.G()
            if (decayChanged || rememberedBehavior === empty) {
                rememberedBehavior = p.m_2(decay)
                composer.a0(rememberedBehavior)
            }
            listBehavior = rememberedBehavior as p.m_2
            listAlignment = startAlignment
            flags = dirty and 0x380070.inv()
            scrollEnabled = true
        }

        composer.q()
        // Fields are moved into the callee's layout. For example, (flags shl 15) and 0x70000000
        // moves bits 13-15 to 28-30, and bits 25-27 become bits 7-9 of the last argument.
        k1.j_2.b(
            modifier, listState, padding, reverse, listBehavior, scrollEnabled, 0, listAlignment,
            arrangement, null, null, content, composer,
            (flags and 0xe) or 0x6000 or (flags and 0x380) or (flags and 0x1c00) or
                ((flags shr 3) and 0x380000) or ((flags shl 9) and 0xe000000) or
                ((flags shl 15) and 0x70000000),
            (flags shr 18) and 0x380
        )
    }

    // A non-null result gets s.b_2, built from the resolved values and the original changed.
    val endRestartGroup = composer.r()
    if (endRestartGroup != null) {
        endRestartGroup.d = s.b_2(
            modifier,
            listState,
            padding,
            reverse,
            arrangement,
            listAlignment,
            listBehavior,
            scrollEnabled,
            content,
            changed
        )
    }
}

fun ItemLayout(
    provider: X2.g_2<*>,
    modifier: W.q_2,
    holder: t.A_2,
    measureBlock: Function2<*, *, *>,
    composer: K.p_2,
    changed: Int
) {
    composer.S(2002163445)

    var dirty = if ((changed and 6) == 0) {
        (if (composer.h(provider)) 4 else 2) or changed
    } else {
        changed
    }

    if ((changed and 48) == 0) {
        dirty = dirty or (if (composer.f(modifier)) 32 else 16)
    }

    if ((changed and 384) == 0) {
        dirty = dirty or (if (composer.f(holder)) 256 else 128)
    }

    if ((changed and 3072) == 0) {
        dirty = dirty or (if (composer.h(measureBlock)) 2048 else 1024)
    }

    // Same scheme over four parameters: 1171 keeps bit 0 and bits 1, 4, 7 and 10, and 1170 means
    // all of those except bit 0 are set.
    if ((dirty and 1171) == 1170 && composer.x()) {
        composer.L()
    } else {
        val providerState = K.d_2.O(provider, composer)
        k2.l_2.c(
            S.f_2.b(
                -1488997347,
                androidx.compose.foundation.lazy.layout.b_2(holder, modifier, measureBlock, providerState),
                composer
            ),
            composer,
            6
        )
    }

    val endRestartGroup = composer.r()
    if (endRestartGroup != null) {
        endRestartGroup.d = H.l_2(provider, modifier, holder, measureBlock, changed, 4)
    }
}

// Doubles a 16-byte block: shifts it left by one bit and reduces with 0x87 when the top bit was set.
fun doubleBlock(block: ByteArray): ByteArray {
    if (block.size != 16) {
        throw IllegalArgumentException("value must be a block.")
    }
    val result = ByteArray(16)
    for (i in 0 until 16) {
        val shifted = (block[i].toInt() shl 1 and 0xfe).toByte()
        result[i] = shifted
        if (i < 15) {
            result[i] = ((block[i + 1].toInt() shr 7 and 1).toByte().toInt() or shifted.toInt()).toByte()
        }
    }
    val last = result[15]
    // block[0] sign-extends, so shr 7 gives all ones when its top bit is set, and the and then
    // yields 0x87; otherwise it yields 0. For example, block[0] = 0x80 with zeros elsewhere gives
    // fifteen zero bytes followed by 0x87.
    result[15] = ((block[0].toInt() shr 7 and 0x87).toByte().toInt() xor last.toInt()).toByte()
    return result
}

/**
 * Unwraps nested p3.b0_2 layers through a until an n3.b_2 supplies its b. Any other descriptor
 * gives null.
 */
fun SerialDescriptor.descriptorClass(): X2.c_2<*>? {
    return if (this is n3.b_2) {
        this.b
    } else if (this is p3.b0_2) {
        this.a.descriptorClass()
    } else {
        null
    }
}

fun throwIllegalArgument(message: String) {
    throw IllegalArgumentException(message)
}

fun throwIllegalState(message: String) {
    throw IllegalStateException(message)
}

fun throwInvalidState(message: String) {
    throw IllegalStateException(message)
}
