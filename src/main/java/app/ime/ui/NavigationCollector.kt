/*
 * Forwards every collected action to the navigator, and counts as equal to any function-adapted
 * collector with the same delegate.
 */
package app.ime.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.FunctionAdapter

class NavigationCollector(val navigator: AppNavigator) : FlowCollector<ActionKind>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = navigator::navigate

    override suspend fun emit(value: ActionKind) {
        navigator.navigate(value)
    }

    /**
     * Equality rests on the navigate reference alone, so two collectors built over one navigator
     * are equal.
     */
    override fun equals(other: Any?): Boolean =
        other is FlowCollector<*> && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
