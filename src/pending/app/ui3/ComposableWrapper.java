/*
 * Replays one of two row composables from arguments captured at construction, given a composer and
 * flags. For switchId 0 or 1 it calls ImeUiHelpers.actionRow with text, enabled and onClick. Any
 * other value calls DeviceLicenseUi.SwitchRow. The fields are typed Object so the same slots can
 * hold either argument set. The second constructor fixes switchId at 2 and puts the change
 * callback in text and the modifier in onClick.
 */
package app.ui3;

import R2.Function0;
import R2.c_2;
import R2.Function2;
import K.p_2;
import K.d_2;
import ime.ui.compose.ImeUiHelpers;
import app.license.ui.DeviceLicenseUi;
import W.q_2;
import S.a_2;
import C2.Unit;

public final class ComposableWrapper implements Function2 {
    public final int switchId;
    public final Object text;
    public final boolean enabled;
    public final Object onClick;
    /**
     * Passed on with bit 0 forced on, through d_2.W, as the changed argument of the row being
     * replayed.
     */
    public final int changedBits;

    public ComposableWrapper(final String text, final boolean enabled, final Function0 onClick,
                             final int changedBits, final int switchId) {
        this.switchId = switchId;
        this.text = text;
        this.enabled = enabled;
        this.onClick = onClick;
        this.changedBits = changedBits;
    }

    // Switch-row variant: text holds the change callback, onClick holds the modifier.
    public ComposableWrapper(final boolean enabled, final c_2 onChange, final q_2 modifier,
                             final int changedBits) {
        this.switchId = 2;
        a_2 targetLambda = SingletonsB.lambdaA;
        this.enabled = enabled;
        this.text = onChange;
        this.onClick = modifier;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        final int changedFlags = ((Integer) flags).intValue();
        // Only the first constructor can produce 0 or 1, and the second always produces 2, so the
        // slot types match each branch's casts.
        switch (this.switchId) {
            case 0:
            case 1: {
                int updatedChanged = d_2.W(this.changedBits | 1);
                ImeUiHelpers.actionRow((String) this.text, this.enabled, (Function0) this.onClick, (p_2) composer, updatedChanged);
                break;
            }
            default: {
                int updatedChanged = d_2.W(this.changedBits | 1);
                a_2 targetLambda = SingletonsB.lambdaA;
                // Casting text to c_2 and onClick to q_2 relies on the second constructor's
                // layout. An instance from the first constructor with a switchId other than 0 or 1
                // would throw ClassCastException here.
                DeviceLicenseUi.SwitchRow(this.enabled, (c_2) this.text, (q_2) this.onClick, (p_2) composer, updatedChanged);
                break;
            }
        }
        return Unit.a;
    }
}
