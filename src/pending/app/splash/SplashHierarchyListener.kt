/*
 * Watches the activity's decor view for a SplashScreenView being added. When one appears, it runs
 * an inset check against that view's root and then clears the decor view's hierarchy listener.
 * Removals are ignored.
 */
package app.splash

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.window.SplashScreenView
import cn.alsano.ime.app.MainActivity

class SplashHierarchyListener(
    val host: SplashScreenHost,
    val activity: MainActivity
) : ViewGroup.OnHierarchyChangeListener {

    override fun onChildViewAdded(parent: View?, child: View?) {
        // Other child types return early, which leaves the listener installed.
        val view = child as? SplashScreenView ?: return
        // Probes whether the splash view's root consumes the window insets; the outcome is not used.
        val insets = WindowInsets.Builder().build()
        val localInsets = Rect(Int.MIN_VALUE, Int.MIN_VALUE, Int.MAX_VALUE, Int.MAX_VALUE)
        if (insets === view.rootView.computeSystemWindowInsets(insets, localInsets)) {
            localInsets.isEmpty
        }
        (activity.window.decorView as ViewGroup).setOnHierarchyChangeListener(null)
    }

    override fun onChildViewRemoved(parent: View?, child: View?) {}
}
