/*
 * Adapts one of six settings screens to a two-argument callback, picking the screen by kind and
 * passing the same engine and action to each. Kinds 0 to 4 map to backup settings, the settings
 * section, the module card, the dictionary panel and the login graph. Kind 5 and any other value
 * reach the voice balance screen. Every branch follows the same steps: cast the first argument to
 * K.p_2, read the second as a Number, and pass changedFlags with its lowest bit set through
 * K.d_2.W before the call.
 */
package app.ui3;

import app.bridge.AppUiHelpers;
import app.ime.LanguageEngine;
import app.license.ui.DeviceLicenseUi;
import app.settings.SettingsSectionUi;
import app.ui5.ComposeUiUtils;

public final class ComposableAdapter implements R2.e_2 {
    public final int kind;
    public final LanguageEngine engine;
    public final R2.a_2 action;
    /**
     * Bit 0 is forced on in every branch: changedFlags 4 becomes 5, and 5 stays 5, before K.d_2.W
     * receives it.
     */
    public final int changedFlags;

    public ComposableAdapter(LanguageEngine engine, R2.a_2 action, int changedFlags, int kind) {
        this.kind = kind;
        this.engine = engine;
        this.action = action;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {

        switch (this.kind) {
            case 0: {
                // A first argument that is not a K.p_2 throws ClassCastException here. The same
                // happens on the next line if the second argument is not a Number.
                K.p_2 composer = (K.p_2) obj;
                ((Number) obj2).intValue();
                int i = K.d_2.W(changedFlags | 1);
                AppUiHelpers.BackupSettingsScreen(this.engine, this.action, composer, i);
                return C2.C.a;
            }
            case 1: {
                K.p_2 composer = (K.p_2) obj;
                ((Number) obj2).intValue();
                int i = K.d_2.W(changedFlags | 1);
                SettingsSectionUi.SettingsSection(this.engine, this.action, composer, i);
                return C2.C.a;
            }
            case 2: {
                K.p_2 composer = (K.p_2) obj;
                ((Number) obj2).intValue();
                int i = K.d_2.W(changedFlags | 1);
                DeviceLicenseUi.ModuleCard(this.engine, this.action, composer, i);
                return C2.C.a;
            }

            case 3: {
                K.p_2 composer = (K.p_2) obj;
                ((Number) obj2).intValue();
                int i = K.d_2.W(changedFlags | 1);
                AppUiHelpers.ComposeDictionaryPanel(this.engine, this.action, composer, i);
                return C2.C.a;
            }

            case 4: {
                K.p_2 composer = (K.p_2) obj;
                ((Number) obj2).intValue();
                int i = K.d_2.W(changedFlags | 1);
                ComposeUiUtils.setupLoginGraph(this.engine, this.action, composer, i);
                return C2.C.a;

            }
            default: {
                K.p_2 composer = (K.p_2) obj;
                ((Number) obj2).intValue();
                int i = K.d_2.W(changedFlags | 1);
                AppUiHelpers.VoiceBalanceScreen(this.engine, this.action, composer, i);
                return C2.C.a;
            }
        }
    }
}
