package app.ocr

/** The input that an [OcrUtils] implementation checks and turns into its output. */
interface OcrInput
