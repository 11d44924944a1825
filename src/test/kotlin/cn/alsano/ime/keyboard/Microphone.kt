package cn.alsano.ime.keyboard

import android.media.AudioRecord
import java.util.WeakHashMap
import org.robolectric.shadows.ShadowAudioRecord

/**
 * The host's microphone under Robolectric (ShadowAudioRecord): it hears [speech] once, as 16-bit
 * samples whose values are the text's UTF-16 units (what the server stand-in's recogniser reads
 * back), then silence, at the pace of 16 kHz audio.
 */
object Microphone {
    fun hear(speech: String) {
        val pcm = speech.toByteArray(Charsets.UTF_16LE)
        // Robolectric asks for the source at each read; each recording hears the speech from its start.
        val positions = WeakHashMap<AudioRecord, Int>()
        ShadowAudioRecord.setSourceProvider { record ->
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                    // 32 bytes are one millisecond of 16 kHz PCM16.
                    Thread.sleep(sizeInBytes / 32L)
                    val position = synchronized(positions) { positions[record] ?: 0 }
                    for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = pcm.getOrElse(position + i) { 0 }
                    synchronized(positions) { positions[record] = position + sizeInBytes }
                    return sizeInBytes
                }
            }
        }
    }

    fun reset() = ShadowAudioRecord.clearSource()
}
