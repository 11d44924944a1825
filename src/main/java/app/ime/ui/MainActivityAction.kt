/*
 * Kind 0 marks onboarding as completed in the activity's settings; any other kind finishes the
 * activity, but only while it holds a media request id.
 */
package app.ime.ui

import cn.alsano.ime.app.MainActivity

class MainActivityAction(
    val activity: MainActivity,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> activity.graph.settings.onboardingCompleted = true
            else -> {
                if (activity.mediaRequestId != null) {
                    activity.finish()
                }
            }
        }
    }
}
