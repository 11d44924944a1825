/*
 * Function2 content lambda that replays one TextCard call with the eleven values captured at
 * construction, in constructor order, followed by the Composer and two int masks.
 */
package app.ui3;

import K.d_2;
import K.p_2;
import R2.c_2;
import app.translate.ui.TranslateScreens;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ToggleItemContent
implements Function2 {
    public final int changed;
    public final int changedMask;
    public final ToggleColors colors;
    public final float elevation;
    public final boolean enabled;
    public final c_2 icon;
    public final Function0 onClick;
    public final Function0 onFirst;
    public final Function0 onLongClick;
    public final Function0 onSecond;
    public final Function0 onThird;
    public final String subtitle;
    public final String title;

    /**
     * The last two ints are changed and changedMask. Every other parameter maps one-to-one to the
     * field assigned from it.
     */
    public ToggleItemContent(String string2, String string3, c_2 listener, Function0 action, Function0 action2, boolean bl, ToggleColors toggleColors, float f, Function0 action3, Function0 action4, Function0 action5, int n, int n2) {
        this.title = string2;
        this.subtitle = string3;
        this.icon = listener;
        this.onClick = action;
        this.onLongClick = action2;
        this.enabled = bl;
        this.colors = toggleColors;
        this.elevation = f;
        this.onFirst = action3;
        this.onSecond = action4;
        this.onThird = action5;
        this.changed = n;
        this.changedMask = n2;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        int n;
        p_2 composer = (p_2)object;
        ((Integer)object2).intValue();
        int n2 = this.changed;
        int n3 = n2 | 1;
        // Only the first mask has its low bit forced before d_2.W. For example, changed 0 and
        // changedMask 0 go in as 1 and 0.
        int n4 = d_2.W(n3);
        n = this.changedMask;
        // changedMask passes through d_2.W unmodified and is given to TextCard as its last
        // argument.
        n = d_2.W(n);
        String string2 = this.title;
        String string3 = this.subtitle;
        c_2 listener = this.icon;
        Function0 action = this.onClick;
        Function0 action2 = this.onLongClick;
        boolean bl = this.enabled;
        ToggleColors toggleColors = this.colors;
        float f = this.elevation;
        Function0 action3 = this.onFirst;
        Function0 action4 = this.onSecond;
        Function0 action5 = this.onThird;
        // All eleven captured values are passed in the order the constructor received them, so
        // adding a parameter needs matching changes here and in TextCard.
        TranslateScreens.TextCard(string2, string3, listener, action, action2, bl, toggleColors, f, action3, action4, action5, composer, n4, n);
        return Unit.INSTANCE;
    }
}
