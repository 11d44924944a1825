package cn.alsano.ime.keyboard

import android.inputmethodservice.InputMethodService
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import app.accessibility2.MenuLayout
import app.accessibility2.PopupMenu
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.keyboard.model.KeyboardLayoutLoader
import ime.session.ImeController
import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ImeServiceLifecycleTest.ShownInputView::class])
class ImeServiceLifecycleTest {
    @get:Rule val freshApp = FreshAppRule()

    @Test
    fun startsThroughItsLifecycleAndShowsTheKeysOfTheDefaultLayout() {
        val ime = KeyboardHarness()
        val controller = ime.controller
        // The default keyboard is the zh layout: its base layer's keys, in order, as the layout says.
        val spec = KeyboardLayoutLoader(ApplicationProvider.getApplicationContext()).loadKeyboard("zh")
        val layoutKeys = spec.layers.getValue(spec.defaultLayer).rows.flatMap { it.keys }
        assertEquals(layoutKeys.map { it.type to it.text }, ime.keys.touchHits.map { it.key.type to it.key.text })
        assertTrue(ime.keys.touchHits.all { it.bounds.width() > 0 && it.bounds.bottom <= ime.keys.height })
        // The candidate bar sits above the keys and shows the toolbar while nothing is typed.
        assertTrue(ime.bar.bottom <= ime.keys.top + ime.bar.typingReservedHeight && ime.bar.layoutState.tools.isNotEmpty())
        assertFalse(controller.windowHidden)

        // The window covers the screen, but only the keyboard takes touches.
        val insets = InputMethodService.Insets()
        ime.service.onComputeInsets(insets)
        assertEquals(InputMethodService.Insets.TOUCHABLE_INSETS_REGION, insets.touchableInsets)

        ime.service.onWindowHidden()
        assertTrue(controller.windowHidden)
        ime.service.onFinishInputView(false)
        ime.service.onFinishInput()
        assertNull(controller.connection)
        assertNull(controller.pendingEditor)
        // Memory trim unloads the current language; a configuration change rebuilds the view.
        ime.service.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND)
        ime.service.onConfigurationChanged(ime.service.resources.configuration)
        ime.service.onUnbindInput()
        ime.destroy()
        assertFalse(controller.scope.isActive)
        assertNull(controller.clipboardStore.onChanged)
    }

    @Test
    fun backClosesAnOpenMenuFirstAndSwallowsItsKeyUp() {
        val ime = KeyboardHarness()
        val host = ime.controller.rootView!!.findViewWithTag<MenuLayout>(ImeController.POPUP_HOST_TAG)
        val menu = PopupMenu(ime.activity)
        menu.show(ime.keys, android.widget.FrameLayout(ime.activity), 200, 200)
        assertTrue(host.activeMenu === menu && menu.container != null)
        ime.service.onWindowShown()
        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        assertTrue(ime.service.onKeyDown(KeyEvent.KEYCODE_BACK, down))
        assertNull(menu.container)
        assertTrue(ime.service.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        // With nothing open, back goes to the app.
        assertFalse(ime.service.onKeyDown(KeyEvent.KEYCODE_BACK, down) && ime.controller.backConsumed)
    }

    /** The system's window is not there under Robolectric; the input view counts as shown. */
    @Implements(InputMethodService::class)
    class ShownInputView : org.robolectric.shadows.ShadowService() {
        @Implementation
        fun isInputViewShown(): Boolean = true
    }
}
