/*
 * Holds a model snapshot as nullable JSON text.
 */
package app.engine.session

data class ModelSnapshot(val json: String?)
