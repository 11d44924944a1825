package ime.session;

import ai.panel.VoiceSession;

/**
 * Kind 0 reports the text as partial. Every other kind reports it as final.
 */
public final class StringAction implements R2.a_2 {
    public final int kind;
    public final VoiceSession session;
    public final String text;

    public StringAction(VoiceSession session, String text, int kind) {
        this.kind = kind;
        this.session = session;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.session.reportPartial(this.text);
                return C2.C.a;
            default:
                this.session.reportFinal(this.text);
                return C2.C.a;
        }
    }
}
