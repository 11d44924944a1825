/*
 * Runs the Baller OCR engine on one image at a time and manages the SDK login that recognition
 * needs. recognize moves to the IO dispatcher, takes the coroutine mutex, fires initCallback, then
 * calls ensureLoggedIn, which logs in once under a separate monitor and records success in a
 * volatile flag. Each call opens its own BallerOCR session, pushes the image bytes and polls for
 * text chunks until the engine reports finish or a minute passes. A session that has begun is
 * ended in a finally block. logout waits for a running session through the mutex, then clears the
 * login under the monitor.
 */
package app.ocr

import android.content.Context
import android.util.Log
import app.offline.StateInvoker
import com.jaltazo.sdk.common.BallerCommon
import com.jaltazo.sdk.ocr.BallerOCR
import com.jaltazo.sdk.ocr.BallerOCRResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BallerRuntime(context: Context, private val paths: OcrPaths) {

    private val appContext =
        context.applicationContext

    /**
     * Set only after a successful login and cleared by logout. It is volatile so the unlocked
     * first check in ensureLoggedIn sees writes made under the lock on other threads.
     */
    @Volatile private var loggedIn = false

    /**
     * 串行锁：OCR 会话之间、以及与 logout 之间互斥。
     */
    private val mutex =
        Mutex()

    /**
     * 在登录与创建 BallerOCR 实例之前调用的回调。
     */
    @Volatile
    var initCallback: StateInvoker? = null

    private val lock =
        Any()

    /**
     * synchronized + 布尔双检锁，防止并发重复登录 BallerCommon。
     */
    internal fun ensureLoggedIn() {
        if (!loggedIn) {
            synchronized(lock) {
                if (!loggedIn) {
                    if (LicenseGate.cachedLicense != null) throw SdkException(12013, "Baller 登录失败:12013")
                    paths.dir.mkdirs()
                    // Any Throwable from the SDK is logged and replaced by SdkException 12042, so
                    // callers see one exception type.
                    val r = try {
                        BallerCommon.login(
                            "",
                            File(
                                paths.dir,
                                "baller_sdk.license"
                            ).absolutePath,
                            appContext,
                            null
                        )
                    } catch (e: Throwable) {
                        Log.w(
                            "BallerRuntime",
                            "BallerCommon.login 异常",
                            e
                        )
                        throw SdkException(
                            12042,
                            "Baller 登录失败:12042"
                        )
                    }
                    // A result of 0 or 14001 counts as logged in. Any other result becomes the
                    // exception code, so a result of 5 throws SdkException(5, "Baller 登录失败:5").
                    if (r != 0 && r != 14001) {
                        Log.w(
                            "BallerRuntime",
                            "BallerCommon.login 失败:$r"
                        )
                        throw SdkException(r, "Baller 登录失败:$r")
                    }
                    loggedIn =
                        true
                }
            }
        }
    }

    suspend fun recognize(
        language: String,
        resDir: File,
        imageBytes: ByteArray
    ): String = withContext(
        Dispatchers.IO
    ) {
        // A second caller suspends here until the first session has ended. initCallback and the
        // login check also run inside the lock, once on every call.
        mutex.withLock {
            initCallback?.invoke()
            ensureLoggedIn()
            val ocr =
                BallerOCR()

            // For example, language "eng" with resDir /data/res gives
            // language=eng,res_dir=/data/res,res_file_prefix=ocr_eng_,mode=multi_row.
            val params =
                "language=" + language + "," +
                        "res_dir=" + resDir.absolutePath + "," +
                        "res_file_prefix=ocr_" + language + "_,mode=multi_row"

            val sBegin =
                ocr.sessionBegin(
                    params
                )
            // A failed begin throws before the try, so sessionEnd is not called for a session that
            // never opened.
            if (sBegin != 0) throw SdkException(
                sBegin,
                "OCR sessionBegin 失败:$sBegin"
            )

            try {
                val put = ocr
                    .put("input_mode=once", imageBytes)
                if (put != 0) throw SdkException(put, "OCR put 失败:$put")

                val mResult =
                    ArrayList<String>()
                val deadline =
                    System.currentTimeMillis() + 60_000

                while (true) {
                    val r =
                        BallerOCRResult()
                    val get = ocr.get(r)
                    if (get != 0) throw SdkException(
                        get,
                        "OCR get 失败:$get"
                    )
                    val body = r.mResult
                    if (body != null && body.size != 0) mResult.add(
                        String(
                            body,
                            Charsets.UTF_8
                        )
                    )
                    // Finish is checked before the deadline, so a last chunk that arrives after 60
                    // 000 ms still returns normally. At 150 ms per poll, about 400 polls fit in
                    // the window.
                    if (r.mFinish) break

                    if (System.currentTimeMillis() > deadline) throw SdkException(
                        15002,
                        "OCR 超时"
                    )
                    delay(
                        150
                    )
                }
                return@withLock OcrUtils.parseTextPieces(
                    mResult
                )
            } finally {
                // An error from sessionEnd is swallowed, so it cannot replace the parsed result or
                // an exception already in flight.
                runCatching {
                    ocr.sessionEnd()
                }
            }
        }
    }

    /** 等待当前持锁的 OCR 会话结束 */
    suspend fun withLock() {
        mutex.withLock {
        }
    }

    suspend fun logout() {
        withLock()
        synchronized(lock) {
            // A repeated logout returns here without doing anything. An SDK logout error is
            // ignored and the flag is still cleared.
            if (!loggedIn) return
            runCatching {
                BallerCommon.logout()
            }
            loggedIn = false
        }
    }

    companion object
}
