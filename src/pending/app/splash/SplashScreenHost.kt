/*
 * In r, calls H with the activity's theme and a fresh TypedValue, then installs hierarchyListener
 * on the decor view to catch the splash view.
 */
package app.splash

import B.X_2
import android.util.TypedValue
import android.view.ViewGroup
import cn.alsano.ime.app.MainActivity

class SplashScreenHost(activity: MainActivity) : X_2(21, activity) {

    val hierarchyListener = SplashHierarchyListener(this, activity)

    override fun r() {
        (b as MainActivity).run {
            this@SplashScreenHost.H(theme, TypedValue())
            (window.decorView as ViewGroup).setOnHierarchyChangeListener(hierarchyListener)
        }
    }
}
