package app.ai

/** What a refused AI call asks of the user first: to sign in, or to become a member. */
enum class AccessGate { LOGIN, MEMBERSHIP }
