/*
 * Finishes voice input for a VoiceSession by running text through its LanguageRules and passing
 * the result to finishVoiceInput. Mode 0 treats text as still raw: it stores it in rawText and
 * sends the rules applied to it. Any other mode commits the processed text to committedText,
 * clears rawText and sends the rules applied to an empty string.
 */
package ai.panel;

import app.text.LanguageRules;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TextUpdateAction implements Function0<Unit> {
    public final int mode;
    public final VoiceTranslateController controller;
    public final VoiceSession session;
    public final String text;

    public TextUpdateAction(VoiceTranslateController controller, VoiceSession session, String text, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.session = session;
        this.text = text;
    }

    @Override
    public final Unit invoke() {
        switch (this.mode) {
            case 0:
                {
                    VoiceSession session = this.session;
                    LanguageRules languageRules = session.getLanguageRules();
                    String text = this.text;
                    // rawText is updated before applyRules is called, so the rules run with the
                    // session already holding this text.
                    languageRules.rawText = text;
                    String applied = languageRules.applyRules(text);
                    this.controller.finishVoiceInput(session, applied);
                    return Unit.INSTANCE;
                }
            default:
                {
                    VoiceSession session = this.session;
                    LanguageRules languageRules = session.getLanguageRules();
                    languageRules.committedText = languageRules.applyRules(this.text);
                    languageRules.rawText = "";
                    // Order matters: committedText is set and rawText cleared before this call, so
                    // applyRules runs against the state after the commit.
                    String applied = languageRules.applyRules("");
                    this.controller.finishVoiceInput(session, applied);
                    return Unit.INSTANCE;
                }
        }
    }
}
