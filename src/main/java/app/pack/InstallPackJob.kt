package app.pack

import cn.alsano.ime.core.pack.PackManifest
import cn.alsano.ime.core.pack.PackStateStore
import java.io.File
import kotlinx.coroutines.CoroutineScope

/** The end of an install: publishes the verified pack in [dir] as installed, if [handle] is still current. */
class InstallPackJob(
    val owner: CoroutineScope,
    val store: PackStateStore,
    val handle: PackRequest,
    val lang: String,
    val dir: File,
    val manifest: PackManifest,
) {
    fun run() {
        val holder = store.stateFor(lang)
        synchronized(holder) {
            store.checkHandle(handle)
            holder.value = PackState(InstalledAvailability(manifest, dir), PackIdle)
        }
    }
}
