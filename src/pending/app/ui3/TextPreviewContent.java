/*
 * Replays ComposeUiKt.textPreview with the stored text, enabled flag and flags, passing
 * changedBits with bit 0 set through d_2.W.
 */
package app.ui3;

import R2.Function2;
import K.p_2;
import K.d_2;
import app.compose.ui.ComposeUiKt;
import C2.Unit;

public final class TextPreviewContent implements Function2 {
    public final String text;
    public final boolean enabled;
    public final int changedBits;
    public final int flags;

    /**
     * The parameters come in the order changed, flags, content, enabled, unlike the field order.
     */
    public TextPreviewContent(final int changed, final int flags,
                              final String content, final boolean enabled) {
        this.text = content;
        this.enabled = enabled;
        this.changedBits = changed;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        p_2 il2Composer = (p_2) composer;
        final int changedFlags = ((Integer) flags).intValue();
        int updatedChanged = d_2.W(this.changedBits | 1);
        ComposeUiKt.textPreview(text, enabled, il2Composer, updatedChanged, this.flags);
        return Unit.a;
    }
}
