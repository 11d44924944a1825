package app.engine.session
