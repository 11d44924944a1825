package ai.panel

/** One row of a [ChoicePopup]: its [label], whether it is the [checked] one, and what choosing it does. */
class MenuOption(val onChoose: () -> Unit, val label: String, val checked: Boolean)
