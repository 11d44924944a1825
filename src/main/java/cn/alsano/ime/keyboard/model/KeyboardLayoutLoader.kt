/*
 * Decodes a layout JSON asset into a KeyboardSpec once per name and returns that cached instance
 * on later calls.
 */
package cn.alsano.ime.keyboard.model

import android.content.Context
import java.util.HashMap

/**
 * Loads and caches keyboard JSON from assets.
 */
class KeyboardLayoutLoader(private val context: Context) {
    private val cache = HashMap<String, KeyboardSpec>()

    /**
     * Locks the plain HashMap so concurrent first loads of a name decode only once.
     */
    @Synchronized
    fun loadKeyboard(asset: String): KeyboardSpec =
        cache.getOrPut(asset) {
            // "qwerty" opens layouts/qwerty.json; a read or decode failure throws and caches
            // nothing.
            val text = context.assets.open("layouts/$asset.json")
                .bufferedReader(Charsets.UTF_8)
                .use { it.readText() }
            KeyboardSpec.json.decodeFromString(KeyboardSpec.serializer(), text)
        }
}
