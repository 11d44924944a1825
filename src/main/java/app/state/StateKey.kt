package app.state

/** The key an active [ime.session2.TimestampedHolder] is made with; the first commit names it only there. */
class StateKey
