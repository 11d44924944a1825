package ime.session2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * kind 0 passes text to onInputText. Any other kind passes it to commitCandidate. The text is
 * forwarded unchanged.
 */
public final class TextOp implements Function0 {
    public final int kind;
    public final InputController owner;
    public final String text;

    public TextOp(InputController owner, String text, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                owner.onInputText(text);
                return Unit.INSTANCE;
            default:
                owner.commitCandidate(text);
                return Unit.INSTANCE;
        }
    }
}
