package app.engine.session

/** The name the app container uses for the registry. */
internal typealias FavStorage = LexiconRegistry
