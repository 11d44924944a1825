package app.offline;

import app.core.Unit;
import app.functions.Action;
import app.material.ColorScheme;
import app.runtime.ComposeUpdater;
import app.runtime.SnapshotPolicies;
import app.text.AnnotatedText;
import app.compose.ThemeDefaults;

public final class DefaultValueProvider implements Action {

    public final int variant;

    public DefaultValueProvider(int i) {
        this.variant = i;
    }

    /**
     * The variant picks a fixed initial value, so renumbering cases changes what existing callers
     * get.
     */
    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                // Variants 0 and 1 return plain values, not state holders.
                return null;
            case 1:
                return Unit.INSTANCE;
            case 2:
                // Variants 2 through 26 wrap their initial value in a snapshot state with the
                // shared policy.
                return ComposeUpdater.createState("", SnapshotPolicies.policy);
            case 3:
                return ComposeUpdater.createState("", SnapshotPolicies.policy);
            case 4:
                return ComposeUpdater.createState("", SnapshotPolicies.policy);
            case 5:
                return ComposeUpdater.createState(Boolean.FALSE, SnapshotPolicies.policy);
            case 6:
                return ComposeUpdater.createState(0, SnapshotPolicies.policy);
            case 7:
                return ComposeUpdater.createState(Boolean.TRUE, SnapshotPolicies.policy);
            case 8:
                return ComposeUpdater.createState(Boolean.FALSE, SnapshotPolicies.policy);
            case 9:
                return ComposeUpdater.createState(Boolean.FALSE, SnapshotPolicies.policy);
            case 10:
                return ComposeUpdater.createState(Boolean.FALSE, SnapshotPolicies.policy);
            case 11:
                // Arguments pass through to AnnotatedText as they stand.
                return ComposeUpdater.createState(new AnnotatedText(0L, null, 7), SnapshotPolicies.policy);
            case 12:
                return ComposeUpdater.createState("month", SnapshotPolicies.policy);
            case 13:
                return ComposeUpdater.createState(0L, SnapshotPolicies.policy);
            case 14:
                return ComposeUpdater.createState("", SnapshotPolicies.policy);
            case 15:
                return ComposeUpdater.createState("", SnapshotPolicies.policy);
            case 16:
                return ComposeUpdater.createState("", SnapshotPolicies.policy);
            case 17:
                return ComposeUpdater.createState(1, SnapshotPolicies.policy);
            case 18:
                return ComposeUpdater.createState(0, SnapshotPolicies.policy);
            case 19:
                return ComposeUpdater.createState(Boolean.FALSE, SnapshotPolicies.policy);
            case 20:
                return ComposeUpdater.createState("", SnapshotPolicies.policy);
            case 21:
                return ComposeUpdater.createState(Boolean.FALSE, SnapshotPolicies.policy);
            case 22:
                return ComposeUpdater.createState(Boolean.FALSE, SnapshotPolicies.policy);
            case 23:
                return ComposeUpdater.createState(Boolean.FALSE, SnapshotPolicies.policy);
            case 24:
                return ComposeUpdater.createState(null, SnapshotPolicies.policy);
            case 25:
                return ComposeUpdater.createState("auto", SnapshotPolicies.policy);
            case 26:
                return ComposeUpdater.createState("", SnapshotPolicies.policy);
            case 27:
                // Returns a shared theme object rather than a new state.
                return ThemeDefaults.lightButtonColors;
            case 28:
                ColorScheme colorScheme = ThemeDefaults.primaryColorsLight;
                // Variant 28 yields "zh"; any variant above 28 or below 0 yields FALSE.
                return "zh";
            default:
                ColorScheme colorScheme2 = ThemeDefaults.primaryColorsLight;
                return Boolean.FALSE;
        }
    }
}
