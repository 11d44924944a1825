/*
 * Shows the body of a translation result area in one of three forms: a message text when message
 * is set, a listening status when there is no outcome, or the outcome text followed by a spaced
 * row of OutcomeActions. message wins even when an outcome exists. The outcome text's font and
 * alignment follow the selected language.
 */
package app.ui3;

import android.content.Context;
import app.compose.BackupSpacing;
import app.compose.SettingsComponents;
import app.ime.Language;
import app.ime.ui.ComposeContentLambda;
import app.translate.ui.TranslateScreens;

public final class ProfileImageContent implements R2.e_2 {
    public final String message;
    public final TranslationOutcome model;
    public final boolean listening;
    public final Language language;
    public final Context context;
    public final R2.c_2 primaryCallback;
    public final R2.c_2 secondaryCallback;

    public ProfileImageContent(String message, TranslationOutcome model, boolean listening, Language language, Context context, R2.c_2 primaryCallback, R2.c_2 secondaryCallback) {
        this.message = message;
        this.model = model;
        this.listening = listening;
        this.language = language;
        this.context = context;
        this.primaryCallback = primaryCallback;
        this.secondaryCallback = secondaryCallback;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.p_2 composer = (K.p_2) obj;
        // When the low two bits of the second argument equal 2 and composer.x() is true, only
        // composer.L() runs.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
            composer.L();
        } else if (this.message != null) {
            // An available message replaces the result content.
            composer.Q(-819152457);
            // The message's style and color come from the values the composer provides for
            // H.z2_2.a and H.J_2.a.
            D0.K_2 messageStyle = ((H.y2_2) composer.k(H.z2_2.a)).k;
            long messageColor = ((H.H_2) composer.k(H.J_2.a)).w;
            a.a_2.a(this.message, null, messageColor, messageStyle, null, 220, 0, composer, 196608, 82);
            composer.p(false);
        } else {
            TranslationOutcome model = this.model;
            if (model == null) {
                composer.Q(-164964140);
                // With no message and no outcome, only ListeningStatus is shown, given the
                // listening flag.
                TranslateScreens.ListeningStatus(0, composer, this.listening);
                composer.p(false);
            } else {
                composer.Q(-818815549);
                W.n_2 modifier = W.n_2.a;
                Language language = this.language;
                if (language == Language.MVF) {
                    // This language is always laid out left to right.
                    composer.Q(-818815518);
                    // MVF text is placed in a ComposeContentLambda with variant 6 inside K.d_2.a,
                    // so the font and alignment chosen below are not applied to it.
                    K.d_2.a(v0.g0_2.l.a(P0.k_2.Ltr), S.f_2.b(-1953864915, new ComposeContentLambda(6, model), composer), composer, 56);
                    composer.p(false);
                } else {
                    composer.Q(-818357741);
                    // For a non-null language, the font comes from
                    // SettingsComponents.fontFamilyFor, and the alignment argument is 2 when
                    // language.rtl is set. It is 3 otherwise, including a null language, which
                    // also gets no font family.
                    D0.K_2 resultStyle = D0.K_2.a(((H.y2_2) composer.k(H.z2_2.a)).j, 0L, 0L, null,
                            language != null ? SettingsComponents.fontFamilyFor(this.context, language) : null,
                            0L, null, 0, language != null && language.rtl ? 2 : 3, 0L, null, null, 16711647);
                    long resultColor = ((H.H_2) composer.k(H.J_2.a)).q;
                    W.q_2 textModifier = androidx.compose.animation.b_2.a(androidx.compose.foundation.layout.c_2.c(modifier, 1.0F));
                    H.q2_2.b(model.text, textModifier, resultColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, resultStyle, composer, 0, 0,
                            65528);
                    composer.p(false);
                }
                // Both language paths end with a gap of BackupSpacing.sectionSpacing, then a
                // full-width row that uses itemSpacing for both arrangement arguments and holds
                // the outcome actions with the two callbacks.
                r.c_2.b(composer, androidx.compose.foundation.layout.c_2.d(modifier, BackupSpacing.sectionSpacing));
                W.q_2 rowModifier = androidx.compose.foundation.layout.c_2.c(modifier, 1.0F);
                float spacing = BackupSpacing.itemSpacing;
                r.H_2.a(rowModifier, r.k_2.g(spacing), r.k_2.g(spacing), 0, 0, null, S.f_2.b(547098147, new OutcomeActions(this.primaryCallback, model, this.secondaryCallback, 6), composer), composer,
                        1573302, 56);
                composer.p(false);
            }
        }
        return C2.C.a;
    }
}
