package app.accessibility2

/** The edit pad's listener: the keyboard's controller, which the pad's keys use. */
interface MenuMarker
