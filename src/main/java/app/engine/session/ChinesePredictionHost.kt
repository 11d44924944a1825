/*
 * Carries host text with a flag marking document start.
 */
package app.engine.session

data class ChinesePredictionHost(val text: String, val documentStart: Boolean)
