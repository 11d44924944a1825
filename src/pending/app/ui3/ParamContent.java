/*
 * Replays one of two DeviceLicenseUi composables with a stored flag and target: CameraActions for
 * variant 0 and TopBar for any other. target is cast per branch, to R2.a_2 or W.q_2, so its type
 * must match the variant.
 */
package app.ui3;

import app.license.ui.DeviceLicenseUi;

public final class ParamContent implements R2.e_2 {
    public final int variant;
    public final boolean flag;
    public final Object target;
    public final int changed;

    public ParamContent(boolean flag, Object target, int changed, int variant) {
        this.variant = variant;
        this.flag = flag;
        this.target = target;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int variant = this.variant;
        K.p_2 composer = (K.p_2) obj;
        switch (variant) {
            case 0:
                {
                    // Both branches pass the stored change flags, with the lowest bit set, through
                    // K.d_2.W; the second invoke argument is unused.
                    int flags = K.d_2.W(this.changed | 1);
                    DeviceLicenseUi.CameraActions(this.flag, (R2.a_2) this.target, composer, flags);
                    return C2.C.a;
                }
            default:
                {
                    int flags = K.d_2.W(this.changed | 1);
                    DeviceLicenseUi.TopBar(this.flag, (W.q_2) this.target, composer, flags);
                    return C2.C.a;
                }
        }
    }
}
