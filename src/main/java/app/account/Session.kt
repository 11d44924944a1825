package app.account

/** A signed-in session as the offline engine keeps it: [clockMillis] is when it was taken. */
class Session(val clockMillis: Long)
