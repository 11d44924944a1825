/*
 * Reports a user-model operation's outcome; throwIfError throws IllegalStateException with detail,
 * or a message containing errorCode, whenever errorCode is nonzero.
 */
package app.engine.session

data class OwnerResult(val sequence: Long, val modelRevision: Long?, val acceptedRows: Long,
                       val skippedRows: Long, val outcome: CommitState, val effect: Int,
                       val errorCode: Int, val memoryOnly: Boolean, val recoveryRequired: Boolean,
                       val snapshot: String?, val detail: String?) { fun throwIfError() { check(errorCode == 0) { detail ?: "用户模型操作未提交 ($errorCode)" } } }
