/*
 * Checks that AppNavigator.saver stores the back stack as ActionKind ordinals and, on restore,
 * skips ordinals that match no ActionKind.
 */
package app.ime.ui

import androidx.compose.runtime.saveable.SaverScope
import org.junit.Assert.assertEquals
import org.junit.Test

class AppNavigatorTest {
    @Test
    fun theBackStackIsSavedAsOrdinalsAndUnknownOnesAreDroppedOnRestore() {
        val navigator = AppNavigator(listOf(ActionKind.HOME))
        navigator.navigate(ActionKind.LAYOUT_DISPLAY)
        navigator.navigate(ActionKind.SYMBOLS)
        // Navigating again to the destination already on top adds no entry, so three ordinals are
        // saved, not four.
        navigator.navigate(ActionKind.SYMBOLS)
        val saved = with(AppNavigator.saver) { SaverScope { true }.save(navigator) }
        assertEquals(listOf(0, 6, 7), saved)

        // A stack saved by a build with more destinations keeps the ones this build knows.
        assertEquals(listOf(ActionKind.HOME, ActionKind.SYMBOLS), AppNavigator.saver.restore(listOf(0, 99, 7))!!.backStack)
        assertEquals(listOf(ActionKind.HOME), AppNavigator.saver.restore(listOf(99))!!.backStack)
    }
}
