package app.ui3;

/**
 * Stores the arguments for keyButton and calls it again with the composer passed in. The second
 * invoke argument is ignored.
 */
public final class SectionContent2 implements R2.e_2 {
    public final String label;
    public final boolean selected;
    public final boolean enabled;
    public final I0.e_2 fontFamily;
    public final W.q_2 modifier;
    public final R2.a_2 onClick;
    public final int changed;

    public SectionContent2(String label, boolean selected, boolean enabled, I0.e_2 fontFamily, W.q_2 modifier, R2.a_2 onClick, int changed) {
        this.label = label;
        this.selected = selected;
        this.enabled = enabled;
        this.fontFamily = fontFamily;
        this.modifier = modifier;
        this.onClick = onClick;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.p_2 composer = (K.p_2) obj;
        // Bit 0 of changed is set before the flags are passed on. For example, 4 becomes 5.
        int flags = K.d_2.W(changed | 1);
        W.q_2 modifier = this.modifier;
        R2.a_2 onClick = this.onClick;
        KeyboardPanelKt.keyButton(label, selected, enabled, fontFamily, modifier, onClick, composer, flags);
        return C2.C.a;
    }
}
