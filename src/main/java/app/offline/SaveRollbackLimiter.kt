package app.offline

/** The session clock: the stamp that a still valid [app.account.Session] carries. */
fun interface SaveRollbackLimiter {
    fun invoke(): Long
}
