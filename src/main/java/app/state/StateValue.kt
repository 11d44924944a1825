package app.state

/** The value an active [ime.session2.TimestampedHolder] is made with; only that class names it. */
class StateValue
