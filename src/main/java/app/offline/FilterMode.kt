package app.offline

/** The offline access result for a feature: [Ready] with its value, or [Blocked] with the reason. */
sealed interface FilterMode
