/*
 * Suspends while collecting the flow, handing each action to the navigator.
 */
package app.ime.ui

import kotlinx.coroutines.flow.Flow

suspend fun NavigationCollectJob(flow: Flow<ActionKind>, navigator: AppNavigator) {
    flow.collect(NavigationCollector(navigator))
}
