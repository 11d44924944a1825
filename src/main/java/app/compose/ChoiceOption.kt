package app.compose

/** One option of a choice list: the [value] it stands for and its [label]. */
data class ChoiceOption<T>(val value: T, val label: String)
