/*
 * Holds lower and upper PredictionBound limits for one predicted quantity.
 */
package app.engine.session

data class PredictionInterval(val lo: PredictionBound, val hi: PredictionBound)
