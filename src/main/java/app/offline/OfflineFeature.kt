package app.offline

/** A capability of the offline engine, named by [id] in the server's catalog and licences. */
enum class OfflineFeature(val id: String) {
    OCR("ocr"),
}
