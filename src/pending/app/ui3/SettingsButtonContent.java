package app.ui3;

import android.content.Context;
import K.l_2;
import K.p_2;
import app.license.ui.DeviceLicenseUi;
import app.ezn.E;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Settings row. Kind 0 and other kinds differ only in the id passed to E.k, the key passed to Q,
 * and the SettingsAction kind.
 */
public final class SettingsButtonContent
implements Function2 {
    public final Context context;
    public final int kind;

    public SettingsButtonContent(Context context, int n) {
        this.kind = n;
        this.context = context;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        switch (this.kind) {
            default: {
                p_2 composer = (p_2)object;
                // When the low two bits of the second argument equal 2 and composer.x() is true,
                // only composer.L() runs.
                if ((((Number)object2).intValue() & 3) == 2 && composer.x()) {
                    composer.L();
                    return Unit.INSTANCE;
                }
                String string2 = E.k(2131427696, composer);
                // Q and p(false) enclose the cached-action lookup in both branches; keep them
                // paired.
                composer.Q(6000239);
                Context context = this.context;
                boolean bl2 = composer.h(context);
                Object object3 = composer.G();
                // Remember the click action until the context changes
                if (bl2 || object3 == l_2.a) {
                    // Other kinds build SettingsAction kind 1; the kind 0 branch below builds kind
                    // 0.
                    object3 = new SettingsAction(context, 1);
                    composer.a0(object3);
                }
                Function0 action = (Function0)object3;
                composer.p(false);
                DeviceLicenseUi.ClickableRow(0, composer, action, null, string2, false);
                return Unit.INSTANCE;
            }
            case 0: 
        }
        p_2 composer = (p_2)object;
        if ((((Number)object2).intValue() & 3) == 2 && composer.x()) {
            composer.L();
            return Unit.INSTANCE;
        }
        String string3 = E.k(2131427695, composer);
        composer.Q(5993809);
        Context context = this.context;
        boolean bl = composer.h(context);
        Object object4 = composer.G();
        // A new action is built when composer.h(context) is true or the cached slot equals l_2.a.
        // It is stored with a0.
        if (bl || object4 == l_2.a) {
            object4 = new SettingsAction(context, 0);
            composer.a0(object4);
        }
        Function0 action = (Function0)object4;
        composer.p(false);
        DeviceLicenseUi.ClickableRow(0, composer, action, null, string3, false);
        return Unit.INSTANCE;
    }
}
