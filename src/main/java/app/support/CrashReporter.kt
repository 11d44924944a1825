/*
 * Keeps crash data under filesDir/logs as two things: a rotating text log of stack traces, and a
 * queue directory of JSON report files that are uploaded later in batches. writeCrashLog and
 * enqueueReport are synchronized on the object, so concurrent crashes do not interleave their
 * writes. readAllLogs returns the rotated log first, then the current one. uploadQueuedReports
 * deletes queued files only when the server confirms the whole batch.
 */
package app.support

import android.content.Context
import android.os.Build
import app.network.ApiClient
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

object CrashReporter {

    /**
     * Volatile so a value set on one thread is seen by the crashing thread; it is copied into the
     * process field of every report.
     */
    @Volatile
    var processName: String = "app"

    fun getQueueDir(context: Context): File =
        File(File(context.filesDir, "logs"), "crash_queue")

    fun readAllLogs(context: Context): String {
        val currentFile = File(File(context.filesDir, "logs"), "crash.log")
        val previousFile = getPreviousLog(context)
        return buildString {
            if (previousFile.exists()) {
                append(previousFile.readText())
            }
            if (currentFile.exists()) {
                append(currentFile.readText())
            }
        }
    }

    fun getPreviousLog(context: Context): File =
        File(File(context.filesDir, "logs"), "crash.log.1")

    @Synchronized
    fun writeCrashLog(context: Context, thread: Thread, throwable: Throwable) {
	    val logFile = File(
            File(
                context.filesDir,
                "logs"
            ),
            "crash.log"
        ).apply {
            parentFile?.mkdirs()
        }
        // Once crash.log passes 262144 bytes (256 KiB), the old crash.log.1 is deleted and the
        // current log is renamed to crash.log.1 before the new entry is appended.
        if (logFile.length() > 262144L) {
            getPreviousLog(context).delete()
            logFile.renameTo(
                getPreviousLog(context)
            )
        }
        // Locale.ROOT keeps the timestamp's digits and format independent of the device locale.
        val timestamp = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            Locale.ROOT
        ).format(Date())
	    val threadName = thread.name
	    val stackTrace =
		    StringWriter().also {
			    throwable.printStackTrace(PrintWriter(it))
		    }.toString()
	    val entry = buildString {
		    appendLine("===== $timestamp thread=$threadName")
		    appendLine(stackTrace)
	    }
        logFile.appendText(entry)
    }

    fun reportException(
	    context: Context,
	    throwable: Throwable
    ) {
        // The sequence starts with the throwable itself; each of the first 8 causes adds its class
        // and up to 48 stack frames to the detail.
        val causes = generateSequence(throwable) { it.cause }
        val detail = causes.take(8)
            .joinToString("\n") { "${it.javaClass.name}\n" + it.stackTrace.take(48).joinToString("\n") }
        enqueueReport(
            context = context,
            kind = "crash",
            summary = throwable.javaClass.name,
            detail = detail
        )
    }

    @Synchronized
    fun enqueueReport(
        context: Context,
	    kind: String,
	    summary: String,
	    detail: String
    ) {
	    val queueDir = getQueueDir(context).apply { mkdirs() }
	    val payloadJson = JSONObject().apply {
		    put(
                "occurredAt", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT).format(Date())
            )
		    put("platform", "android")
            // A failed package lookup leaves the version as an empty string instead of aborting
            // the report.
            val appVersion = runCatching {
                val pi = context.packageManager.getPackageInfo(
                    context.packageName,
                    0
                )
                pi.versionName ?: ""
            }.getOrDefault("")
		    put("appVersion", appVersion)
		    val buildNumber = runCatching {
			    val pi = context.packageManager.getPackageInfo(
				    context.packageName,
				    0
			    )
			    // longVersionCode exists from API 28 (P); older releases fall back to the int
			    // versionCode.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				    val longCode = pi.longVersionCode
				    longCode.toString()
			    } else {
                    val code = pi.versionCode
				    code.toString()
			    }
		    }.getOrDefault("")
		    put("build", buildNumber)
		    put("osVersion", "Android ${Build.VERSION.RELEASE}")
            val deviceModelRaw = "${Build.MANUFACTURER} ${Build.MODEL}"
            val deviceModel = deviceModelRaw.trim()
		    put("deviceModel", deviceModel)
		    put("process", processName)
		    put("kind", kind)
		    // Caps summary at 500 characters and detail at 65536 characters, which bounds the size
		    // of each queued file.
		    put("summary", summary.take(500))
		    put("detail", detail.take(65536))
		    val deviceId = context.getSharedPreferences(
			    "ime_account", Context.MODE_PRIVATE
		    ).getString("device_id", null)
		    // A missing device_id preference is sent as an empty string.
		    put("deviceId", deviceId ?: "")
	    }
        val uuid = UUID.randomUUID()
        // The JSON is written to a .tmp name and then renamed to kind-uuid.json, so the .json-only
        // upload filter never picks up a half-written file. If the rename fails, check throws and
        // finally removes the temp file.
        val tmp = File(queueDir, "$uuid.tmp")
	    try {
            tmp.writeText(payloadJson.toString())
            val dest = File(queueDir, "$kind-$uuid.json")
		    check(tmp.renameTo(dest))
	    } finally {
		    tmp.delete()
	    }
    }

    suspend fun uploadQueuedReports(file: File, apiClient: ApiClient): Int {
        // Mode 1 accepts names with a json extension; a null listing, such as for a missing
        // directory, gives 0.
        val files = file.listFiles(FileFilterByType(1)) ?: return 0
	    // Names begin with kind and then a random UUID, so sorting groups files by kind rather
	    // than by age; at most 20 are sent per call.
	    val batch = files.sortedBy { it.name }.take(20)
        if (batch.isEmpty()) return 0
        val reports = JSONArray()
        val sent = ArrayList<File>()

        batch.forEach { entryFile ->
            val report = runCatching {
                JSONObject(
                    entryFile.readText()
                )
            }.getOrNull()
            if (report != null && report.has("summary")) {
                reports.put(
                    report
                )
                sent.add(entryFile)
            } else entryFile.delete()
        }
        if (reports.length() == 0) return 0
        val response =
            runCatching {
                apiClient.post(
                    path = "/api/v1/client/crash",
                    body = JSONObject().put("reports", reports),
                    authenticated = true
                )
            }.getOrNull() ?: return 0
        // The accepted count must equal the number sent. On a mismatch, a missing key (-1) or a
        // failed request, 0 is returned and every file stays queued.
        if (response.optInt(
                "accepted",
                -1
            ) != sent.size) {
            return 0
        }
        sent.forEach { it.delete() }
        return sent.size
    }
}
