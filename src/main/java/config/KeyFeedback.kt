package config

import android.content.Context
import android.media.AudioManager
import app.ime.SettingsStore

/** The key click; it sounds only while the keyboard window is shown and `key_sound` is on. */
class KeyFeedback(context: Context, private val settings: SettingsStore) {
    private val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    private var active = false

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun keyPressed() {
        if (!active || !settings.keySound) return
        // The stored volume is a percentage (10..100).
        val volume = settings.prefs.getInt("key_sound_volume", 60).coerceIn(10, 100) / 100f
        audio?.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, volume)
    }
}
