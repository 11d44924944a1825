/*
 * Function2 content lambda that replays one call to TranslateScreens.LanguageSelector with the six
 * values given to its constructor, in the same order, plus the Composer it receives. The changed
 * value gets its low bit set and goes through d_2.W, then is passed last.
 */
package app.ui3;

import K.d_2;
import K.p_2;
import R2.c_2;
import app.translate.ui.TranslateScreens;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TitledIconButtonContent
implements Function2 {
    public final String value;
    public final String subtitle;
    public final float size;
    public final c_2 icon;
    public final c_2 trailing;
    public final Function0 onClick;
    public final int changed;

    public TitledIconButtonContent(String string2, String string3, float f, c_2 listener, c_2 listener2, Function0 action, int n) {
        this.value = string2;
        this.subtitle = string3;
        this.size = f;
        this.icon = listener;
        this.trailing = listener2;
        this.onClick = action;
        this.changed = n;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // A first argument that is not a p_2 throws ClassCastException before LanguageSelector is
        // called.
        p_2 composer = (p_2)object;
        ((Integer)object2).intValue();
        // For example, changed 6 becomes 7 before d_2.W.
        int n2 = d_2.W(this.changed | 1);
        String string2 = this.value;
        String string3 = this.subtitle;
        float f = this.size;
        c_2 listener = this.icon;
        c_2 listener2 = this.trailing;
        Function0 action = this.onClick;
        TranslateScreens.LanguageSelector(string2, string3, f, listener, listener2, action, composer, n2);
        return Unit.INSTANCE;
    }
}
