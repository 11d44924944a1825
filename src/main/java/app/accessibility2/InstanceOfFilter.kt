package app.accessibility2

/** Predicate matching [PanelItem] values. */
val instanceOfFilter: (Any?) -> Boolean = { it is PanelItem }
