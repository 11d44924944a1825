/*
 * Function2 content lambda that stores the arguments of one of two card composables in shared
 * fields and replays them. Kind 0 draws TranslateScreens.BitmapTranslationCard from a Bitmap and a
 * c_2. Kind 1 draws AppUiKt.ActionCard from an e_2 and a q_2. target and icon are typed Object so
 * that each constructor can store a different type in them, and each branch casts them back.
 */
package app.ui3;

import K.d_2;
import K.p_2;
import R2.c_2;
import W.q_2;
import android.graphics.Bitmap;
import app.ui.AppUiKt;
import app.translate.ui.TranslateScreens;
import app.ezn.e_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ImageButtonContent
implements Function2 {
    public final String description;
    public final int flags;
    public final Object icon;
    public final String label;
    public final int kind;
    public final Function0 onClick;
    public final Object target;

    /**
     * Kind 0 constructor. The Bitmap goes into target and the c_2 into icon.
     */
    public ImageButtonContent(String string2, String string3, Bitmap bitmap, c_2 listener, Function0 action, int n) {
        this.kind = 0;
        this.label = string2;
        this.description = string3;
        this.target = bitmap;
        this.icon = listener;
        this.onClick = action;
        this.flags = n;
    }

    /**
     * Kind 1 constructor. The e_2 goes into target and the q_2 into icon. label, description,
     * onClick and flags keep the same meaning in both constructors.
     */
    public ImageButtonContent(e_2 painter, String string2, String string3, q_2 modifier, Function0 action, int n) {
        this.kind = 1;
        this.target = painter;
        this.label = string2;
        this.description = string3;
        this.icon = modifier;
        this.onClick = action;
        this.flags = n;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // Both constructors set kind to 0 or 1, so the default branch is reached only for kind 1.
        switch (this.kind) {
            default: {
                p_2 composer = (p_2)object;
                ((Integer)object2).intValue();
                // flags gets its low bit set before d_2.W, the same step as in the kind 0 branch.
                // For example, 2 becomes 3.
                int n = this.flags | 1;
                int n2 = d_2.W(n);
                e_2 painter = (e_2)this.target;
                String string2 = this.label;
                String string3 = this.description;
                q_2 modifier = (q_2)this.icon;
                Function0 action = this.onClick;
                AppUiKt.ActionCard(painter, string2, string3, modifier, action, composer, n2);
                return Unit.INSTANCE;
            }
            case 0: 
        }
        p_2 composer = (p_2)object;
        ((Integer)object2).intValue();
        int n = this.flags | 1;
        int n3 = d_2.W(n);
        String string4 = this.label;
        String string5 = this.description;
        Bitmap bitmap = (Bitmap)this.target;
        c_2 listener = (c_2)this.icon;
        Function0 action = this.onClick;
        // Arguments follow the kind 0 constructor's order, except that label and description come
        // before the bitmap.
        TranslateScreens.BitmapTranslationCard(string4, string5, bitmap, listener, action, composer, n3);
        return Unit.INSTANCE;
    }
}
