/*
 * Native model call outcome: status code, optional snapshot text and detail.
 */
package app.engine.session

internal data class ModelResult(val status: Int, val snapshot: String?, val detail: String?) {
    override fun toString(): String = "Result(status=$status, snapshot=$snapshot, detail=$detail)"
}
