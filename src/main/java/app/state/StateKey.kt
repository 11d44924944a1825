package app.state

/** The key an active [ime.session2.TimestampedHolder] is made with; only that class names it. */
class StateKey
