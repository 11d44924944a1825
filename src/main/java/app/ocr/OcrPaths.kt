package app.ocr

import java.io.File

/** Where the offline OCR engine keeps its files: [dir] holds the engine's licence file. */
class OcrPaths(val dir: File)
