/*
 * Holds an OfflineSdkManager so OCR tasks can reach it through one object.
 */
package app.offline

class OcrContext(val manager: OfflineSdkManager) {
    private companion object
}
