/*
 * Two-argument callback that serves two separate UI actions, with kind set by the constructor that
 * built it. Kind 0 starts a pack order: it keeps one session id per pack-and-method key and hands
 * a PackInstallCoroutine, along with the shared states, to ImeUiHelpers.launchOnceLoader. Kind 1
 * writes a list selection into the given states. Fields are typed loosely and cast back in invoke,
 * so each constructor's arguments must match its branch.
 */
package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.LayoutDirection
import app.account.VoiceDurationPack
import app.ime.LanguageEngine
import app.ime.SelectableItem
import ime.ui.compose.ImeUiHelpers
import kotlinx.coroutines.CoroutineScope
import java.util.UUID

class PackActionLambda : (Any?, Any?) -> Any {
    val lastPackKey: MutableState<*>
    val sessionId: MutableState<*>
    val selectedIndex: MutableState<*>
    val selectedPosition: MutableState<*>
    val itemOffset: MutableState<*>
    val owner: Any
    val isRtl: Any
    val selectedItem: Any
    val kind: Int

    /**
     * Kind 0 constructor; despite their names, owner holds the engine, isRtl the coroutine scope
     * and selectedItem the Context.
     */
    constructor(
        lastPackKey: MutableState<*>, sessionId: MutableState<*>, selectedIndex: MutableState<*>,
        selectedPosition: MutableState<*>, itemOffset: MutableState<*>, owner: LanguageEngine,
        selectedItem: Context, isRtl: CoroutineScope
    ) {
        this.kind = 0
        this.lastPackKey = lastPackKey
        this.sessionId = sessionId
        this.owner = owner
        this.isRtl = isRtl
        this.selectedIndex = selectedIndex
        this.selectedItem = selectedItem
        this.selectedPosition = selectedPosition
        this.itemOffset = itemOffset
    }

    /**
     * Kind 1 constructor; lastPackKey must be a State holding the item list, and each other state
     * receives one part of the selection.
     */
    constructor(
        owner: LayoutDirection,
        lastPackKey: MutableState<*>,
        sessionId: MutableState<*>,
        selectedIndex: MutableState<*>,
        selectedPosition: MutableState<*>,
        itemOffset: MutableState<*>,
        isRtl: MutableState<*>,
        selectedItem: MutableState<*>
    ) {
        this.kind = 1
        this.owner = owner
        this.lastPackKey = lastPackKey
        this.sessionId = sessionId
        this.selectedIndex = selectedIndex
        this.selectedPosition = selectedPosition
        this.itemOffset = itemOffset
        this.isRtl = isRtl
        this.selectedItem = selectedItem
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any {
        when (kind) {
            0 -> {
                val type = p1 as VoiceDurationPack
                val item = p2 as String
                // For example, sku "a", 60 seconds, 99 cents and method "m" give "a:60:99:m", so
                // changing any one part produces a new key.
                val key = "${type.skuId}:${type.seconds}:${type.cents}:$item"
                val lastKeyState = lastPackKey as MutableState<String>
                val sessionState = sessionId as MutableState<String>
                // A fresh session id is drawn when the pack or method changes
                if (lastKeyState.value != key || sessionState.value.isEmpty()) {
                    lastKeyState.value = key
                    sessionState.value = UUID.randomUUID().toString()
                }
                // The session id is also the order token, so repeated calls with the same pack and
                // method reuse one token.
                val item2 = sessionState.value
                val prefs2 = owner as LanguageEngine
                val callback =
                    PackInstallCoroutine(prefs2, type, item, item2)
                ImeUiHelpers.launchOnceLoader(
                    prefs2,
                    isRtl as CoroutineScope,
                    selectedIndex,
                    selectedItem as Context,
                    selectedPosition,
                    sessionState,
                    lastKeyState,
                    itemOffset,
                    item,
                    false,
                    callback
                )
                return Unit
            }
            else -> {
                val item = p1 as SelectableItem
                val offset = p2 as P0.j_2
                // The list is read into sessionId and read again for indexOf, which gives -1 when
                // the item is absent. The position resets to Offset.Zero, and isRtl becomes true
                // only when the captured direction is Rtl.
                val packOffsets = (lastPackKey as State<List<SelectableItem>>).value
                (sessionId as MutableState<List<SelectableItem>>).value = packOffsets
                (selectedIndex as MutableState<Int>).value =
                    (lastPackKey as State<List<SelectableItem>>).value.indexOf(item)
                (selectedPosition as MutableState<Offset>).value =
                    Offset.Zero
                (itemOffset as MutableState<P0.j_2>).value = offset
                (isRtl as MutableState<Boolean>).value =
                    ((owner as LayoutDirection) == LayoutDirection.Rtl)
                (selectedItem as MutableState<SelectableItem>).value = item
                return Unit
            }
        }
    }
}
