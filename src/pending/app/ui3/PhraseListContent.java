package app.ui3;

import java.util.ArrayList;
import app.ime.Language;
import D2.o_2;
import C2.Unit;
import W.q_2;
import W.n_2;
import app.compose.SettingsComponents;
import app.compose.BackupSpacing;
import app.ime.ui.StateSetter;
import K.p_2;
import K.c0_2;
import R2.c_2;
import R2.Function2;

/**
 * Two language choice rows share this body. The branches differ only in their group keys and the
 * StateSetter argument (7 or 17).
 */
public final class PhraseListContent implements Function2 {
    public final int switchId;
    public final ArrayList items;
    public final Language viewModel;
    public final c0_2 selectedState;

    public PhraseListContent(final ArrayList items,
                             final Language vm,
                             final c0_2 state,
                             final int switchId) {
        this.switchId = switchId;
        this.items = items;
        this.viewModel = vm;
        this.selectedState = state;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.switchId) {
            case 0: {
                p_2 il2Composer = (p_2) composer;
                final int changedFlags = ((Number) flags).intValue();
                // When the low two flag bits equal 2 and x() is true, L() is called and nothing
                // else is emitted.
                if ((changedFlags & 3) == 2 && il2Composer.x()) {
                    il2Composer.L();
                } else {
                    // Each Q(key) here is closed by the next p(false). Keep every pair matched,
                    // and each branch's keys as they are, when editing.
                    il2Composer.Q(1789018807);
                    ArrayList<Language> items = this.items;
                    // Labels are looked up through il2Composer on every pass. An empty items list
                    // produces an empty choice list.
                    ArrayList<C2.l_2> list2 = new ArrayList<C2.l_2>(o_2.k0(items, 10));
                    for (Language item : items) {
                        String label = app.ezn.E.k(item.labelRes(), il2Composer);
                        list2.add(new C2.l_2(item, label));
                    }
                    il2Composer.p(false);
                    q_2 mod = androidx.compose.foundation.layout.b_2.e(n_2.a, BackupSpacing.horizontal, BackupSpacing.vertical);
                    il2Composer.Q(1789026268);
                    // The handler is rebuilt and stored only when selectedState changed or nothing
                    // was stored yet (K.l_2.a). Otherwise the stored one is reused.
                    boolean stateModified = il2Composer.f(this.selectedState);
                    Object existing = il2Composer.G();
                    if (stateModified || existing == K.l_2.a) {
                        existing = new StateSetter(this.selectedState, 7);
                        il2Composer.a0(existing);
                    }
                    c_2 handler = (c_2) existing;
                    il2Composer.p(false);
                    SettingsComponents.choiceRow(list2, this.viewModel, mod, handler, il2Composer, 384, 0);
                }
                break;
            }
            default: {
                p_2 il2Composer = (p_2) composer;
                final int changedFlags = ((Number) flags).intValue();
                if ((changedFlags & 3) == 2 && il2Composer.x()) {
                    il2Composer.L();
                } else {
                    il2Composer.Q(-793715878);
                    ArrayList<Language> items = this.items;
                    ArrayList<C2.l_2> list2 = new ArrayList<C2.l_2>(o_2.k0(items, 10));
                    for (Language item : items) {
                        String label = app.ezn.E.k(item.labelRes(), il2Composer);
                        list2.add(new C2.l_2(item, label));
                    }
                    il2Composer.p(false);
                    q_2 mod = androidx.compose.foundation.layout.b_2.e(n_2.a, BackupSpacing.horizontal, BackupSpacing.vertical);
                    il2Composer.Q(-793706529);
                    boolean stateModified = il2Composer.f(this.selectedState);
                    Object existing = il2Composer.G();
                    if (stateModified || existing == K.l_2.a) {
                        existing = new StateSetter(this.selectedState, 17);
                        il2Composer.a0(existing);
                    }
                    c_2 handler = (c_2) existing;
                    il2Composer.p(false);
                    SettingsComponents.choiceRow(list2, this.viewModel, mod, handler, il2Composer, 384, 0);
                }
                break;
            }
        }
        return Unit.a;
    }
}
