package app.ocr

/** Why the offline engine cannot run on this device: its native libraries are missing, or not aligned to the page size. */
enum class LicenseInfo {
    NATIVE_LIBS,
    PAGE_SIZE,
}
