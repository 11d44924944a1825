/*
 * Function2 content lambda serving three composables, each with its own constructor that fixes
 * kind: 0 for ImeUiHelpers.ComposeLanguageItem, 1 for AppUiKt.PhraseList and 2 for
 * TextFieldLayoutKt.PackagedTextField. The Object fields first, second, third, fourth and modifier
 * hold whatever that constructor received, so their meaning changes with kind, and each branch
 * casts them back to the constructor's types. Only enabled and changed keep one type across all
 * kinds. In every branch, the values reach the composable in the same order as the constructor's
 * parameters, followed by the composer and the adjusted changed value.
 */
package app.ui3;

import java.util.List;
import J0.y_2;
import K.d_2;
import K.p_2;
import R2.c_2;
import W.q_2;
import app.account.VoiceDurationBalance;
import app.account.VoiceDurationCatalog;
import app.compose.TextFieldLayoutKt;
import app.ime.Language;
import app.ui.AppUiKt;
import ime.ui.compose.ImeUiHelpers;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ImeSettingsContent
implements Function2 {
    /**
     * In each branch it gets its low bit set before d_2.W. For example, 8 becomes 9.
     */
    public final int changed;
    public final boolean enabled;
    public final Object first;
    public final Object fourth;
    public final int kind;
    public final Object modifier;
    public final Object second;
    public final Object third;

    /**
     * Kind 0. fourth holds the Function0 and modifier holds the Function2 content, whatever the
     * field names suggest.
     */
    public ImeSettingsContent(VoiceDurationBalance voiceDurationBalance, VoiceDurationCatalog voiceDurationCatalog, String string2, boolean bl, Function0 action, Function2 binaryFunction, int n) {
        this.kind = 0;
        this.first = voiceDurationBalance;
        this.second = voiceDurationCatalog;
        this.third = string2;
        this.enabled = bl;
        this.fourth = action;
        this.modifier = binaryFunction;
        this.changed = n;
    }

    /**
     * Kind 1. second and third hold the two c_2 values, and modifier and fourth hold the two
     * Function2 values.
     */
    public ImeSettingsContent(List list, boolean bl, c_2 listener, Function2 binaryFunction, c_2 listener2, Function2 binaryFunction2, int n) {
        this.kind = 1;
        this.first = list;
        this.enabled = bl;
        this.second = listener;
        this.modifier = binaryFunction;
        this.third = listener2;
        this.fourth = binaryFunction2;
        this.changed = n;
    }

    /**
     * Kind 2 is the only constructor that stores a q_2 in modifier and a Language in fourth.
     */
    public ImeSettingsContent(y_2 annotatedText, c_2 listener, String string2, Language language, boolean bl, q_2 modifier, int n) {
        this.kind = 2;
        this.first = annotatedText;
        this.second = listener;
        this.third = string2;
        this.fourth = language;
        this.enabled = bl;
        this.modifier = modifier;
        this.changed = n;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // Every constructor sets kind to 0, 1 or 2, so the default branch serves kind 2 only.
        switch (this.kind) {
            default: {
                p_2 composer = (p_2)object;
                ((Integer)object2).intValue();
                int n = this.changed;
                int n2 = n | 1;
                int n3 = d_2.W(n2);
                y_2 annotatedText = (y_2)this.first;
                c_2 listener = (c_2)this.second;
                String string2 = (String)this.third;
                Language language = (Language)this.fourth;
                boolean bl = this.enabled;
                q_2 modifier = (q_2)this.modifier;
                // Casts here assume the kind 2 constructor. An instance built another way cannot
                // reach this branch.
                TextFieldLayoutKt.PackagedTextField(annotatedText, listener, string2, language, bl, modifier, composer, n3);
                return Unit.INSTANCE;
            }
            case 1: {
                p_2 composer = (p_2)object;
                ((Integer)object2).intValue();
                int n = this.changed;
                int n4 = n | 1;
                int n5 = d_2.W(n4);
                List list = (List)this.first;
                boolean bl = this.enabled;
                c_2 listener = (c_2)this.second;
                c_2 listener2 = (c_2)this.third;
                // The content passed third to PhraseList comes from modifier, and the last one
                // comes from fourth, matching the constructor's fourth and sixth parameters.
                Function2 content = (Function2)this.modifier;
                Function2 content2 = (Function2)this.fourth;
                AppUiKt.PhraseList(list, bl, listener, content, listener2, content2, composer, n5);
                return Unit.INSTANCE;
            }
            case 0: 
        }
        p_2 composer = (p_2)object;
        ((Integer)object2).intValue();
        int n = this.changed;
        int n6 = n | 1;
        int n7 = d_2.W(n6);
        VoiceDurationBalance voiceDurationBalance = (VoiceDurationBalance)this.first;
        VoiceDurationCatalog voiceDurationCatalog = (VoiceDurationCatalog)this.second;
        String string3 = (String)this.third;
        boolean bl = this.enabled;
        Function0 action = (Function0)this.fourth;
        Function2 content = (Function2)this.modifier;
        // fourth is cast to Function0 here, while the kind 2 branch casts the same field to
        // Language.
        ImeUiHelpers.ComposeLanguageItem(voiceDurationBalance, voiceDurationCatalog, string3, bl, action, content, composer, n7);
        return Unit.INSTANCE;
    }
}
