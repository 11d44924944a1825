package app.offline

/** The engine that answered the last AI call: the cloud server or the local OCR. */
enum class ClickListener { CLOUD, LOCAL }
