package app.offline

/** Key of an OCR model pack. */
data class OcrModelKey(val model: OfflineFeature, val sdkLang: String) {
    /**
     * Omits the model, so keys that differ only in model print the same string.
     */
    override fun toString(): String = "ocr/$sdkLang"
}
