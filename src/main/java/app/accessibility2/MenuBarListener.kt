package app.accessibility2

/** The listener of a panel's [MenuBar]: the keyboard's controller, whose phrase list its buttons open. */
interface MenuBarListener
