/*
 * Kotlin Function0 that delivers recognized text to a voice session: kind 0 reports it as partial
 * text, and any other kind reports it as final. It returns Unit, so callers can queue it as a
 * plain callback.
 */
package ime.session;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ai.panel.VoiceSession;

public final class StringAction implements Function0<Unit> {
    public final int kind;
    public final VoiceSession session;
    public final String text;

    public StringAction(VoiceSession session, String text, int kind) {
        this.kind = kind;
        this.session = session;
        this.text = text;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0:
                this.session.reportPartial(this.text);
                return Unit.INSTANCE;
            default:
                this.session.reportFinal(this.text);
                return Unit.INSTANCE;
        }
    }
}
