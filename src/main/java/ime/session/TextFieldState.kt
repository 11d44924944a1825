package ime.session

/** The companion object type of [EmptyHolder]; it holds nothing. */
class TextFieldState
