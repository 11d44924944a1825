package app.ui3

import android.content.Context
import app.ime.LanguageEngine
import app.translate.ui.TranslateScreens
import app.sync.fetchCatalog

/**
 * Loads the stored entries and, while a sync is pending, checks the sync and
 * fetches the cloud catalog, reporting failures as error messages.
 */
class LoadPhrasesContinuation(
    loading: K.c0_2<Boolean>,
    error: K.c0_2<Any?>,
    viewModel: LanguageEngine,
    entries: K.c0_2<List<*>>,
    voiceCatalog: K.c0_2<List<*>>,
    context: Context,
    pendingSync: K.c0_2<*>,
    syncError: K.c0_2<Any?>,
    cloudCatalog: K.c0_2<Any?>
) {
    val loading: K.c0_2<Boolean>
    val error: K.c0_2<Any?>
    val viewModel: LanguageEngine
    val entries: K.c0_2<List<*>>
    val voiceCatalog: K.c0_2<List<*>>
    val context: Context
    val pendingSync: K.c0_2<*>
    val syncError: K.c0_2<Any?>
    val cloudCatalog: K.c0_2<Any?>

    init {
        this.loading = loading
        this.error = error
        this.viewModel = viewModel
        this.entries = entries
        this.voiceCatalog = voiceCatalog
        this.context = context
        this.pendingSync = pendingSync
        this.syncError = syncError
        this.cloudCatalog = cloudCatalog
    }

    suspend operator fun invoke(
        coroutineScope: c3.v_2
    ) {
        // error is cleared on every run, while entries and voiceCatalog keep their previous values
        // when loadEntries throws.
        loading.value = true
        error.value = null
        val loaded = runCatching { viewModel.packDownloader.loadEntries() }
        loaded.getOrNull()?.let { (hidden, picks) ->
            // Entries with nothing in them are left out.
            entries.value = hidden.filter { it.itemCount > 0 || it.extraCount > 0 }
            voiceCatalog.value = picks
        }
        loaded.exceptionOrNull()?.let {
            error.value = TranslateScreens.errorMessage(context, it)
        }
        // loading is cleared before the sync steps, so it covers only loadEntries. A null
        // pendingSync ends the run here.
        loading.value = false
        if (pendingSync.value == null) return
        syncError.value = null
        // The sync check and the catalog are loaded only while a sync is pending.
        val pending = runCatching { viewModel.packDownloader.checkSync() }
        pending.exceptionOrNull()?.let {
            syncError.value = TranslateScreens.errorMessage(context, it)
        }
        // The catalog is fetched even when checkSync failed. A catalog failure clears cloudCatalog
        // and replaces any syncError set by checkSync.
        val catalog = runCatching { fetchCatalog(viewModel.packDownloader) }
        catalog.onSuccess { cloudCatalog.value = it }
        catalog.exceptionOrNull()?.let {
            cloudCatalog.value = null
            syncError.value = TranslateScreens.errorMessage(context, it)
        }
    }
}
