package app.pack

import cn.alsano.ime.core.pack.PackManifest
import java.io.File

/** What is on disk for a language pack, and what is being done to it. */
data class PackState(val availability: PackAvailability, val operation: PackOperation) {
    fun withOperation(operation: PackOperation): PackState = copy(operation = operation)
}

/** The pack on disk: installed, present but broken, or missing. */
sealed interface PackAvailability

data class InstalledAvailability(val manifest: PackManifest, val dir: File) : PackAvailability

data class InvalidAvailability(val dir: File, val message: String) : PackAvailability

data object PackMissing : PackAvailability

/** The running operation on a pack. */
sealed interface PackOperation

data object PackIdle : PackOperation

/** An install or update in progress; [progress] is 0..1, or -1 when unknown. */
data class PackLoading(
    val generation: Long,
    val action: PackAction,
    val stage: PackStage,
    val progress: Float,
) : PackOperation

data class FailedOperation(val action: PackAction, val message: String) : PackOperation

enum class PackAction { INSTALL, UPDATE }

/** Steps of an install: the bundled archive is found, copied, extracted and verified. */
enum class PackStage { BUNDLED, COPY, EXTRACT, VERIFY }

/** One install or update of [language]; [generation] tells it from earlier and later ones. */
data class PackRequest(val language: String, val generation: Long, val action: PackAction)

/** A pack that cannot be installed or used; [code] 1 means it is not ready yet. */
class PackException(message: String, val code: Int = 0) : Exception(message)
