package app.ocr

/** A licence gate's result: [code] 0 passes, any other code refuses with [message]. */
class GateOutcome(val code: Int, val message: String) {
    fun isSuccess(): Boolean = code == 0
}
