package app.accessibility2

/** The clipboard panel's listener: the keyboard's controller, which the panel's actions use. */
interface ClipboardListener
