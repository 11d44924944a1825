package app.accessibility2

/** An expression [ExpressionParser] cannot read: a missing operand or bracket, or a malformed number. */
class ExpressionException : RuntimeException()
