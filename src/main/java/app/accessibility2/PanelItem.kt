package app.accessibility2

/** An item shown in one of the keyboard's panels; [instanceOfFilter] picks these out of a list. */
interface PanelItem
