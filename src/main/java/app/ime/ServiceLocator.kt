/*
 * Creates the single LanguageEngine lazily with double-checked locking, building it from the
 * application context.
 */
package app.ime

import android.content.Context

object ServiceLocator {
    fun getInstance(context: Context): LanguageEngine {
        return LanguageEngine.instance ?: synchronized(this) {
            LanguageEngine.instance ?: LanguageEngine(context.applicationContext).also { LanguageEngine.instance = it }
        }
    }
}
