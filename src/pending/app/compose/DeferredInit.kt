/*
 * Supplies values computed on demand, chosen by an integer task id, and checks and loads the
 * offline engine's native libraries. invoke switches on taskId, mapping ids 0 to 13 to one value
 * each; any other id takes the final branch. Id 9 runs nativeLibraries, which returns null when
 * every library loads and a LicenseInfo reason otherwise. On pages above 4 KiB it uses
 * isAlignedLibrary to check each library file first.
 */
package app.compose

import android.graphics.Paint
import android.os.Build
import android.system.Os
import android.system.OsConstants
import android.util.Log
import app.engine.session.LanguageType
import app.ime.LocaleUtils
import app.ocr.LicenseCacheHolder
import app.ocr.LicenseInfo
import app.ocr.isAlignedElf
import dalvik.system.BaseDexClassLoader
import ime.session2.KeyType
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/**
 * 按编号给出一项延迟计算的值。
 */
class DeferredInit(val taskId: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (taskId) {
            0 -> null
            // Build.MODEL can be null, so "Android" stands in for it.
            1 -> Pair("android", Build.MODEL ?: "Android")
            2 -> LocaleUtils.resolveLanguage("system")
            3 -> System.currentTimeMillis()
            // The name array and the annotation array have the same length here (2), as they do
            // for task 5 (12).
            4 -> p3.T_2.d(
                "com.example.ime.engine.ZhInlineMix.Kind",
                LanguageType.values(),
                arrayOf("english", "emoji"),
                arrayOfNulls<Array<Annotation>>(2),
            )
            5 -> p3.T_2.d(
                "com.example.ime.keyboard.model.KeyType",
                KeyType.values(),
                arrayOf("char", "shift", "backspace", "space", "suffixes", "enter", "layer", "globe", "stack", "emoji", "strip", "reset_composing"),
                arrayOfNulls<Array<Annotation>>(12),
            )
            6 -> Unit
            7 -> Paint()
            8 -> false
            9 -> nativeLibraries()
            10 -> kotlinx.serialization.json.l_2.b()
            11 -> kotlinx.serialization.json.l_2.c()
            12 -> kotlinx.serialization.json.l_2.d()
            13 -> kotlinx.serialization.json.l_2.e()
            else -> kotlinx.serialization.json.l_2.f()
        }
    }
}

/**
 * 检查并加载离线引擎所需的本地库；全部可用时返回 null。
 */
private fun nativeLibraries(): LicenseInfo? {
    val pageSize = Os.sysconf(OsConstants._SC_PAGESIZE)
    // sysconf returns -1 on error, and any non-positive page size is reported as a native library
    // failure.
    if (pageSize <= 0L) {
        return LicenseInfo.NATIVE_LIBS
    }
    val requiredLibraries = LicenseCacheHolder.libraryNames
    // 页大小大于 4 KiB 时，先确认每个库都能找到且按当前页大小对齐。
    if (pageSize > 4096L) {
        // Library paths can only be looked up through a BaseDexClassLoader; with any other loader,
        // the first library returns NATIVE_LIBS.
        val libraryFinder = LicenseCacheHolder::class.java.classLoader as? BaseDexClassLoader
        for (libraryName in requiredLibraries) {
            val librarySource =
                libraryFinder?.findLibrary(libraryName)
                    ?: return LicenseInfo.NATIVE_LIBS
            if (!librarySource.isAlignedLibrary(pageSize)) {
                // The first misaligned library stops the check with PAGE_SIZE, and nothing is
                // loaded.
                return LicenseInfo.PAGE_SIZE
            }
        }
    }
    return try {
        for (libraryName in requiredLibraries) {
            // Libraries load in list order, and the first failure jumps to the catch, so later
            // libraries stay unloaded.
            System.loadLibrary(libraryName)
        }
        null
    } catch (e: UnsatisfiedLinkError) {
        Log.w("BallerLibraries", "加载离线引擎失败", e)
        LicenseInfo.NATIVE_LIBS
    }
}

/** 库路径可以是普通文件，也可以是 "压缩包!/条目" 形式；读取出错时视为未对齐。 */
private fun String.isAlignedLibrary(pageSize: Long): Boolean {
    return try {
        // A path such as "a.apk!/lib/x.so" splits into the archive "a.apk" and the entry
        // "lib/x.so".
        val archiveSeparator = indexOf("!/")
        val (archivePath, entryName) = if (archiveSeparator < 0) {
            // A plain file path returns straight from the function, so only archive paths reach
            // the pair.
            return File(this).inputStream().use { input -> input.isAlignedElf(pageSize) }
        } else {
            substring(0, archiveSeparator) to substring(archiveSeparator + 2)
        }
        ZipFile(archivePath).use { archive ->
            val entry = archive.getEntry(entryName) ?: return false
            archive.getInputStream(entry).use { input -> input.isAlignedElf(pageSize) }
        }
    } catch (e: IOException) {
        false
    }
}
