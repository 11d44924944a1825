package cn.alsano.ime.start

import android.view.View
import androidx.compose.runtime.mutableStateOf
import app.account.BackupUploadCoroutine
import app.ime.Language
import app.ime.LanguageEngine
import app.ui3.BackupRestoreTask
import app.ui3.DeleteBackupTask
import app.ui3.LoadBackupsTask
import app.account.CloudBackup
import cn.alsano.ime.app.SyncHost
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import stubs.server.StandInServer

/**
 * The start program's part for the screens `phrases` and `sync`, signed in: what the user does on
 * the page, and what a second device of the same account does through the server stand-in.
 */
class SyncStart(private val server: StandInServer, private val root: View, private val show: (String, View) -> Unit) {
    private val engine = LanguageEngine.getInstance(RuntimeEnvironment.getApplication())
    /**
     * A getter, so it re-reads the snapshot's current value each time, and every print shows the
     * phrases as they are at that moment.
     */
    private val phrases get() = engine.imeCore.snapshot.value.map { it.text }

    fun run(screen: String) {
        SyncHost.await(5) { engine.accountStore.deviceId in server.socketDevices }
        // Checks the same condition again, so the log records whether the channel was open after
        // the wait.
        println("  sync channel open for this device: ${engine.accountStore.deviceId in server.socketDevices}")
        // Any screen name other than "phrases" takes the devices and backups path.
        if (screen == "phrases") phrases() else devicesAndBackups()
        show("MainActivity-after", root)
    }

    private fun phrases() {
        val tablet = SyncHost.OtherDevice(server)
        SyncHost.click(root, "添加常用语")
        SyncHost.type(root, 0, "我在路上,马上就到")
        SyncHost.type(root, 1, "zl")
        SyncHost.click(root, "保存")
        println("  added in the settings; the keyboard's phrases: $phrases")
        // The phrase counts as uploaded only once the second device's own pull from the server
        // returns it.
        SyncHost.await(6) { "我在路上,马上就到" in tablet.phrases() }
        println("  uploaded; the other device's pull: ${tablet.phrases()}")
        tablet.pushPhrase("p_tablet0001", "来自平板:今晚七点开会", "kh")
        // Checks the reverse direction: the phrase pushed by the second device must reach this
        // device's keyboard snapshot.
        SyncHost.await(5) { "来自平板:今晚七点开会" in phrases }
        println("  pushed by the other device, here after sync: $phrases")
    }

    private fun devicesAndBackups() {
        // Waits for this device's own "本机" entry before the second device signs in, so the next
        // wait sees the list change.
        SyncHost.await(5) { SyncHost.texts(root).any { "本机" in it } }
        val tablet = SyncHost.OtherDevice(server)
        SyncHost.await(5) { tablet.deviceId in SyncHost.texts(root) }
        println("  devices after the other device signed in: " + devices())
        SyncHost.click(root, "移除")
        // Confirms the click removed the second device by waiting for its id to leave the page.
        SyncHost.await(5) { tablet.deviceId !in SyncHost.texts(root) }
        println("  devices after revoking it: " + devices())

        val context = RuntimeEnvironment.getApplication()
        val backups = engine.cloudBackup
        runBlocking {
            val size = BackupUploadCoroutine(Language.LATIN.code, backups).upload()
            println("  backup of latin uploaded ($size bytes); listed: " + listed().map { it.lang + " " + it.sizeBytes })
            // Adds a phrase and uploads a second backup that holds it, then removes every local
            // phrase. After that, any phrase printed after the restore can only have come from the
            // backup.
            engine.imeCore.addPhrase("备份里的短语", "")
            BackupUploadCoroutine(Language.LATIN.code, backups).upload()
            engine.imeCore.snapshot.value.forEach { engine.imeCore.removePhrase(it.id) }
            BackupRestoreTask(Language.LATIN, mutableStateOf(null), engine, mutableStateOf(false), context)()
            println("  restored; phrases: $phrases")
            DeleteBackupTask(Language.LATIN, mutableStateOf(null), engine, context, mutableStateOf(true), mutableStateOf(false))()
            println("  deleted; listed: " + listed().map { it.lang })
        }
    }

    /** The backup page's list, as the page loads it. */
    private suspend fun listed(): List<CloudBackup> {
        val shown = mutableStateOf(emptyList<CloudBackup>())
        // The task writes the list into `shown`, so the value is read only after the call returns.
        LoadBackupsTask(shown, engine, RuntimeEnvironment.getApplication())()
        return shown.value
    }

    /**
     * Treats a text as a device id when it starts with "d" and has at least 8 characters. For
     * example, "d1234567" passes and "d123" does not.
     */
    private fun devices(): List<String> = SyncHost.texts(root).filter { it.startsWith("d") && it.length >= 8 }
}
