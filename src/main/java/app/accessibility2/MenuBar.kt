package app.accessibility2

/** A panel's menu bar; its buttons ([MenuCallback]) call back [listener]. */
class MenuBar(@JvmField var listener: MenuBarListener?)
