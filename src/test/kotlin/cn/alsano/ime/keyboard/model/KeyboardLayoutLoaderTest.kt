package cn.alsano.ime.keyboard.model

import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import cn.alsano.ime.FreshAppRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyboardLayoutLoaderTest {
    @get:Rule val freshApp = FreshAppRule()

    private val loader = KeyboardLayoutLoader(ApplicationProvider.getApplicationContext())

    @Test
    fun loadsEachLanguageLayoutFromAssetsOnce() {
        for (code in listOf("zh", "mvf", "latin", "bo", "ug", "kk_arab", "mn_cyrl")) {
            val spec = loader.loadKeyboard(code)
            assertEquals(code, spec.language)
            val base = spec.layers.getValue(spec.defaultLayer)
            val keys = base.rows.flatMap { it.keys }
            assertTrue(code, keys.any { it.type == KeyType.CHAR && it.getDisplayLabel().isNotEmpty() })
            assertTrue(code, keys.any { it.type == KeyType.BACKSPACE })
            // every layer key leads to a layer of the same keyboard
            keys.filter { it.type == KeyType.LAYER }.forEach { assertTrue(spec.layers.containsKey(it.target)) }
            assertSame(spec, loader.loadKeyboard(code))
        }
    }

    @Test
    fun rejectsKeysAndKeyboardsThatBreakTheRules() {
        val json = KeyboardSpec.json
        // a char key needs text, a layer key a target, a keyboard its default layer
        assertThrows(IllegalArgumentException::class.java) {
            json.decodeFromString(KeySpec.serializer(), """{"type":"char","text":""}""")
        }
        assertThrows(IllegalArgumentException::class.java) {
            json.decodeFromString(KeySpec.serializer(), """{"type":"layer"}""")
        }
        assertThrows(IllegalArgumentException::class.java) {
            json.decodeFromString(KeyboardSpec.serializer(), """{"language":"x","grid":10,"layers":{}}""")
        }
        val key = json.decodeFromString(KeySpec.serializer(), """{"type":"enter","long_press":["a"],"x":1}""")
        assertEquals(KeyType.ENTER, key.type)
        assertEquals(listOf("a"), key.longPress)
        assertThrows(java.io.FileNotFoundException::class.java) { loader.loadKeyboard("missing") }
    }
}
