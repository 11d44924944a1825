package app.offline

/** Hears which session the offline engine works for: its clock stamp, or null for none. */
fun interface MaxOpeningHoursLocalDate {
    fun apply(clockMillis: Long?)
}
