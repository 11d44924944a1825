package app.ime.ui

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.saveable.Saver

class AppNavigator(
    destinations: List<ActionKind>,
) {
    val backStack = mutableStateListOf<ActionKind>().apply {
        // An empty list still yields HOME, so the stack is never empty.
        addAll(destinations.ifEmpty { listOf(ActionKind.HOME) })
    }

    fun navigate(destination: ActionKind) {
        // Selecting the current top does nothing, so it is never pushed twice in a row.
        if (destination == backStack.lastOrNull()) {
            return
        }
        // 顶层目的地：退回到栈底
        if (destination.isTopLevel) {
            while (backStack.size > 1) {
                backStack.removeAt(backStack.lastIndex)
            }
        } else {
            backStack += destination
        }
    }

    fun pop() {
        // The bottom entry is never removed.
        if (backStack.size > 1) {
            backStack.removeAt(backStack.lastIndex)
        }
    }

    companion object {
        // 以目的地序号列表保存返回栈
        val saver: Saver<AppNavigator, Any> = Saver(
            save = DispatchingFunction(0),
            restore = { restore(it as List<*>) },
        )

        /**
         * Saved ordinals index ActionKind.entries, so reordering the enum changes what a saved
         * stack restores. Ordinals outside ActionKind.entries are dropped, and if none remain the
         * navigator gets HOME alone: [0, 99] keeps entries[0], and [99] gives [HOME].
         */
        fun restore(saved: List<*>): AppNavigator =
            AppNavigator(saved.mapNotNull { ActionKind.entries.getOrNull((it as Number).toInt()) })
    }
}
