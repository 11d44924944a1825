/*
 * An exception that carries a numeric SDK or OCR code alongside its message.
 */
package app.ocr

class SdkException(val code: Int, message: String) : Exception(message)
