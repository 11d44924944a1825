/*
 * Dispatches one of several small deferred actions by kind, casting the untyped owner and payload
 * to whatever that kind needs. Kind 1 is a blocking capture loop: it reads PCM into a fixed
 * 1280-byte buffer, hands each chunk to the recorder and reports a 0..1 level, until recording
 * stops or the config call refuses a chunk. Other kinds cover clipboard menu and deletion
 * handling, committing text, posting or submitting work to an input controller, and building a
 * serial descriptor. Most kinds return Unit; kinds 6, 8, 9, 10 and the last return the called
 * method's result.
 */
package ime.session

import app.accessibility2.ClipboardPanelView
import cn.alsano.ime.R
import cn.alsano.ime.keyboard.panel.ClipboardStore
import android.media.AudioRecord
import android.view.View
import android.view.inputmethod.InputConnection
import ime.serial.GeneratedSerialDescriptor
import ime.serial.GeneratedSerializerHolder
import ime.session2.InputController
import ime.session2.QueryTask
import ime.ui.VoiceMode
import ime.ui.VoiceRecorder
import ai.panel.VoiceToolbarView
import kotlin.math.log10
import kotlin.math.sqrt
import kotlinx.serialization.descriptors.SerialDescriptor

internal class DispatchTask(
    private val owner: Any?,
    private val kind: Int,
    private val payload: Any?,
) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                (owner as KeyboardActions).applyVoiceMode(payload as VoiceMode)
                return Unit
            }
            1 -> {
                val recorder = owner as VoiceRecorder
                val audio = payload as AudioRecord
                // The buffer is allocated once and reused for every chunk. Only its first offset
                // bytes are valid in a given pass.
                val buf = ByteArray(1280)
                runCatching {
                    audio.startRecording()
                    // A recorder that fails to enter the recording state throws here, so the
                    // failure path handles it like a read error.
                    check(audio.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) { "AudioRecord did not start" }
                    while (recorder.recording) {
                        var offset = 0
                        // This fills the chunk up to 1280 bytes. A read of zero ends the fill
                        // early and the partial chunk is still processed. An odd or negative count
                        // throws, which ends the whole loop.
                        while (offset < 1280 && recorder.recording) {
                            val read = audio.read(buf, offset, 1280 - offset)
                            check(read >= 0 && read <= 1280 - offset && read % 2 == 0) { "AudioRecord.read=$read" }
                            if (read == 0) {
                                break
                            }
                            offset += read
                        }
                        // An empty chunk skips both config and the level report while the outer
                        // loop keeps polling.
                        if (offset <= 0) {
                            continue
                        }
                        // A false return from config stops capture, and the code below releases
                        // the recorder.
                        if (!recorder.config(buf, offset)) {
                            break
                        }

                        // RMS of the 16-bit little-endian PCM chunk, mapped from -50..-10 dBFS to 0..1.
                        fun measureLevel(buf: ByteArray, readSize: Int): Float {
                            // The sample count is half the byte count, capped at 640 samples; an
                            // odd trailing byte is ignored.
                            val sampleCount = minOf(readSize, 1280) / 2
                            if (sampleCount <= 0) return 0f
                            var sum = 0.0
                            for (i in 0 until sampleCount) {
                                val offset = i * 2
                                // The high byte keeps its sign through toInt while the low byte is
                                // masked to 0..255. For example, bytes 0x00 then 0x80 give -32768.
                                val sample = (buf[offset + 1].toInt() shl 8) or (buf[offset].toInt() and 255)
                                sum += sample.toDouble() * sample.toDouble()
                            }
                            val rms = sqrt(sum / sampleCount)
                            // Near-silence maps to 0 without calling log10. For example, rms
                            // 3276.8 gives 20*log10(0.1) = -20 dB, then (−20+50)/40 = 0.75.
                            if (rms < 1.0) return 0f
                            val db = 20.0 * log10(rms / 32768.0)
                            val normalized = ((db + 50.0) / 40.0).toFloat()
                            return normalized.coerceIn(0f, 1f)
                        }

                        recorder.dataCallback.b(measureLevel(buf, offset))
                    }
                }.onFailure {
                    // An error is reported only while still recording, so a failure after a
                    // deliberate stop stays silent.
                    if (recorder.recording) {
                        recorder.errorHandler.b(recorder.tag)
                    }
                }
                recorder.recording = false
                // Stop is wrapped because it can throw if recording never started, and release
                // must still run afterwards.
                runCatching { audio.stop() }
                audio.release()
                return Unit
            }

            2 -> {
                VoiceToolbarView.updateStatus(owner as KeyboardActions, payload as VoiceToolbarView, "", null)
                return Unit
            }

            3 -> {
                val panel = owner as ClipboardPanelView
                panel.popup?.dismiss()
                val menuItems = listOf(
                    panel.getContext().getString(R.string.clipboard_delete) to { panel.clearAll() },
                    panel.getContext().getString(17039360) to {},
                )
                panel.showMenu(payload as View, menuItems)
                return Unit
            }

            4 -> {
                val listener = (owner as ClipboardPanelView).listener
                if (listener != null) {
                    val entry = payload as ClipboardStore.Entry
                    val text = entry.text
                    val store = (listener as ImeController).clipboardStore
                    // Every entry with the same text is removed. Save and the change callback run
                    // only when at least one entry was removed.
                    if (store.entries.removeAll { it.text == text }) {
                        store.save()
                        store.onChanged?.invoke()
                    }
                }
                return Unit
            }

            5 -> {
                val panel = owner as ClipboardPanelView
                panel.popup?.dismiss()
                (payload as () -> Unit).invoke()
                return Unit
            }

            6 -> {
                return (owner as InputConnection).commitText(payload as String, 1)
            }

            7 -> {
                (owner as InputController).post(payload as () -> Unit)
                return Unit
            }

            8 -> {
                return (owner as InputController).submit(
                    payload as QueryTask,
                    "page_guard",
                )
            }

            9 -> {
                return kotlinx.serialization.json.internal.E.a(
                    owner as SerialDescriptor,
                    payload as kotlinx.serialization.json.c_2,
                )
            }

            10 -> {
                return kotlinx.serialization.json.internal.E.b(
                    owner as SerialDescriptor,
                    payload as kotlinx.serialization.json.u_2,
                )
            }

            else -> {
                val holder = owner as GeneratedSerializerHolder
                // An existing descriptor is reused. Otherwise a new one is built with one
                // non-optional element per value name, in order.
                val descriptor = holder.descriptor ?: GeneratedSerialDescriptor(payload as String, holder.values.size).also { gen ->
                    for (value in holder.values) {
                        gen.addElement(value.name, false)
                    }
                }
                return descriptor
            }
        }
    }
}
