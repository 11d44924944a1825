package ai.panel

/** Where a voice session stands; the mic label and the panel's buttons follow it. */
enum class RecognizerState { IDLE, STARTING, LISTENING, FINISHING, TRANSLATING, POLISHING }
