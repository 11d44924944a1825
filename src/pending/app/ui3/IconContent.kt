/*
 * Renders one of three icon buttons as a Compose content lambda: kind 0 shows a lock icon labelled
 * with the keyboard-settings string, kind 1 a help icon, and any other kind an info icon labelled
 * with the license-status string. Each icon's vector is built from path commands on first use and
 * kept in a static field on KeyboardComposables or DeviceLicenseUi, so later compositions reuse
 * it. The click action is a CallbackAction wrapping the given callback with code 3, 4 or 5. It is
 * kept through the composer and rebuilt only when the callback changes. AppUiKt.iconActionItem
 * draws the button itself.
 */
package app.ui3

import app.keyboard.ui.KeyboardComposables
import app.license.ui.DeviceLicenseUi
import app.ui.AppUiKt
import cn.alsano.ime.R

/**
 * Kind picks the icon, label and action code; callback is wrapped by the action and checked again
 * on each composition.
 */
class IconContent(
    @JvmField val kind: Int,
    @JvmField val callback: R2.c_2,
) : (Any?, Any?, Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, composerArg: Any?, changedFlags: Any?): Any? {
        val empty = K.l_2.a
        val composer = composerArg as K.p_2
        // Only when the masked flags equal 16 and composer.x() is true does the body reduce to
        // composer.L(): flags 16 give 16 and 17 = 16 and skip, while flags 17 give 17 and run the
        // body.
        if (((changedFlags as Number).toInt() and 17) == 16 && composer.x()) {
            composer.L()
        } else {
            if (kind == 0) {
                var imageVector = KeyboardComposables.lockIcon
                // Built only while the cached field is null; after that the stored vector is
                // reused across compositions and by every IconContent instance.
                if (imageVector == null) {
                    // The commands below are fixed shape data for this icon; any coordinate change
                    // alters the drawn glyph.
                    val imageVectorBuilder = j0.d_2("Outlined.Lock", false)
                    val fillType = app.ezn.B_2.a
                    val brush = app.config.O_2(d0.s_2.b)
                    val pathBuilder = K.V0_2(2)
                    pathBuilder.k(18.0f, 8.0f)
                    pathBuilder.h(-1.0f)
                    pathBuilder.i(17.0f, 6.0f)
                    pathBuilder.e(0.0f, -2.76f, -2.24f, -5.0f, -5.0f, -5.0f)
                    pathBuilder.m(7.0f, 3.24f, 7.0f, 6.0f)
                    pathBuilder.q(2.0f)
                    pathBuilder.i(6.0f, 8.0f)
                    pathBuilder.e(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                    pathBuilder.q(10.0f)
                    pathBuilder.e(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                    pathBuilder.h(12.0f)
                    pathBuilder.e(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                    pathBuilder.i(20.0f, 10.0f)
                    pathBuilder.e(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                    pathBuilder.c()
                    pathBuilder.k(9.0f, 6.0f)
                    pathBuilder.e(0.0f, -1.66f, 1.34f, -3.0f, 3.0f, -3.0f)
                    pathBuilder.n(3.0f, 1.34f, 3.0f, 3.0f)
                    pathBuilder.q(2.0f)
                    pathBuilder.i(9.0f, 8.0f)
                    pathBuilder.i(9.0f, 6.0f)
                    pathBuilder.c()
                    pathBuilder.k(18.0f, 20.0f)
                    pathBuilder.i(6.0f, 20.0f)
                    pathBuilder.i(6.0f, 10.0f)
                    pathBuilder.h(12.0f)
                    pathBuilder.q(10.0f)
                    pathBuilder.c()
                    pathBuilder.k(12.0f, 17.0f)
                    pathBuilder.e(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                    pathBuilder.n(-0.9f, -2.0f, -2.0f, -2.0f)
                    pathBuilder.n(-2.0f, 0.9f, -2.0f, 2.0f)
                    pathBuilder.n(0.9f, 2.0f, 2.0f, 2.0f)
                    pathBuilder.c()
                    j0.d_2.a(imageVectorBuilder, pathBuilder.d, brush)
                    imageVector = imageVectorBuilder.b()
                    // Storing the vector makes every later call skip the build above.
                    KeyboardComposables.lockIcon = imageVector
                }
                val label = app.ezn.E.k(R.string.open_keyboard_settings, composer)
                composer.Q(515235483)
                // Comparing the callback on each composition lets a new callback produce a new
                // action instead of reusing one bound to the old callback.
                val changed = composer.f(callback)
                var action = composer.G()
                // A new action is made when changed is true or the stored value is the same object
                // as empty; otherwise the earlier action is reused.
                if (changed || action === empty) {
                    // Code 3 pairs with the settings icon; the help branch uses 4 and the license
                    // branch 5.
                    action = CallbackAction(3, callback)
                    composer.a0(action)
                }
                composer.p(false)
                // The label string is passed alongside the icon, and the leading 0 and null are
                // passed unchanged in all three branches.
                AppUiKt.iconActionItem(0, composer, action as () -> Any?, null, imageVector, label)
            } else if (kind == 1) {
                var imageVector = KeyboardComposables.helpIcon
                if (imageVector == null) {
                    // This builder gets true as its second argument, while the lock and info
                    // builders pass false.
                    val imageVectorBuilder = j0.d_2("AutoMirrored.Outlined.HelpOutline", true)
                    val fillType = app.ezn.B_2.a
                    val brush = app.config.O_2(d0.s_2.b)
                    val pathBuilder = K.V0_2(2)
                    pathBuilder.k(11.0f, 18.0f)
                    pathBuilder.h(2.0f)
                    pathBuilder.q(-2.0f)
                    pathBuilder.h(-2.0f)
                    pathBuilder.q(2.0f)
                    pathBuilder.c()
                    pathBuilder.k(12.0f, 2.0f)
                    pathBuilder.d(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
                    pathBuilder.n(4.48f, 10.0f, 10.0f, 10.0f)
                    pathBuilder.n(10.0f, -4.48f, 10.0f, -10.0f)
                    pathBuilder.m(17.52f, 2.0f, 12.0f, 2.0f)
                    pathBuilder.c()
                    pathBuilder.k(12.0f, 20.0f)
                    pathBuilder.e(-4.41f, 0.0f, -8.0f, -3.59f, -8.0f, -8.0f)
                    pathBuilder.n(3.59f, -8.0f, 8.0f, -8.0f)
                    pathBuilder.n(8.0f, 3.59f, 8.0f, 8.0f)
                    pathBuilder.n(-3.59f, 8.0f, -8.0f, 8.0f)
                    pathBuilder.c()
                    pathBuilder.k(12.0f, 6.0f)
                    pathBuilder.e(-2.21f, 0.0f, -4.0f, 1.79f, -4.0f, 4.0f)
                    pathBuilder.h(2.0f)
                    pathBuilder.e(0.0f, -1.1f, 0.9f, -2.0f, 2.0f, -2.0f)
                    pathBuilder.n(2.0f, 0.9f, 2.0f, 2.0f)
                    pathBuilder.e(0.0f, 2.0f, -3.0f, 1.75f, -3.0f, 5.0f)
                    pathBuilder.h(2.0f)
                    pathBuilder.e(0.0f, -2.25f, 3.0f, -2.5f, 3.0f, -5.0f)
                    pathBuilder.e(0.0f, -2.21f, -1.79f, -4.0f, -4.0f, -4.0f)
                    pathBuilder.c()
                    j0.d_2.a(imageVectorBuilder, pathBuilder.d, brush)
                    imageVector = imageVectorBuilder.b()
                    // Cached on KeyboardComposables like the lock icon, so it is built once per
                    // process.
                    KeyboardComposables.helpIcon = imageVector
                }
                val label = app.ezn.E.k(R.string.help, composer)
                composer.Q(515242808)
                val changed = composer.f(callback)
                var action = composer.G()
                if (changed || action === empty) {
                    // Same caching rule as the lock branch, with code 4 for help.
                    action = CallbackAction(4, callback)
                    composer.a0(action)
                }
                composer.p(false)
                AppUiKt.iconActionItem(0, composer, action as () -> Any?, null, imageVector, label)
            } else {
                // This icon is cached on DeviceLicenseUi instead of KeyboardComposables.
                var imageVector = DeviceLicenseUi.infoIcon
                if (imageVector == null) {
                    val imageVectorBuilder = j0.d_2("Outlined.Info", false)
                    val fillType = app.ezn.B_2.a
                    val brush = app.config.O_2(d0.s_2.b)
                    val pathBuilder = K.V0_2(2)
                    pathBuilder.k(11.0f, 7.0f)
                    pathBuilder.h(2.0f)
                    pathBuilder.q(2.0f)
                    pathBuilder.h(-2.0f)
                    pathBuilder.c()
                    pathBuilder.k(11.0f, 11.0f)
                    pathBuilder.h(2.0f)
                    pathBuilder.q(6.0f)
                    pathBuilder.h(-2.0f)
                    pathBuilder.c()
                    pathBuilder.k(12.0f, 2.0f)
                    pathBuilder.d(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
                    pathBuilder.n(4.48f, 10.0f, 10.0f, 10.0f)
                    pathBuilder.n(10.0f, -4.48f, 10.0f, -10.0f)
                    pathBuilder.m(17.52f, 2.0f, 12.0f, 2.0f)
                    pathBuilder.c()
                    pathBuilder.k(12.0f, 20.0f)
                    pathBuilder.e(-4.41f, 0.0f, -8.0f, -3.59f, -8.0f, -8.0f)
                    pathBuilder.n(3.59f, -8.0f, 8.0f, -8.0f)
                    pathBuilder.n(8.0f, 3.59f, 8.0f, 8.0f)
                    pathBuilder.n(-3.59f, 8.0f, -8.0f, 8.0f)
                    pathBuilder.c()
                    j0.d_2.a(imageVectorBuilder, pathBuilder.d, brush)
                    imageVector = imageVectorBuilder.b()
                    DeviceLicenseUi.infoIcon = imageVector
                }
                val label = app.ezn.E.k(R.string.license_status, composer)
                composer.Q(515249273)
                val changed = composer.f(callback)
                var action = composer.G()
                if (changed || action === empty) {
                    // Same caching rule as the other branches, with code 5 for the license icon.
                    action = CallbackAction(5, callback)
                    composer.a0(action)
                }
                composer.p(false)
                AppUiKt.iconActionItem(0, composer, action as () -> Any?, null, imageVector, label)
            }
        }
        // Returns Unit whether or not the body was skipped.
        return Unit
    }
}
