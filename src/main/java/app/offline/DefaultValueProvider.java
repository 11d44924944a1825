/*
 * Zero-argument function whose result is chosen by the variant number fixed at construction, so
 * one class serves many default-value factories. Most variants return a new Compose snapshot state
 * holding a start value such as an empty string, false, true, 0, 0L, 1, null, "month", "auto" or
 * an empty text field value, all compared with structural equality. Variant 0 gives null, 1 gives
 * Unit, 27 gives the light button colours, and 28 gives "zh". Any other number gives false.
 */
package app.offline;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import androidx.compose.material3.ColorScheme;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.ui.text.input.TextFieldValue;
import app.compose.ThemeDefaultsKt;

public final class DefaultValueProvider implements Function0<Object> {

    public final int variant;

    public DefaultValueProvider(int i) {
        this.variant = i;
    }

    @Override
    public final Object invoke() {
        // Each call builds a new holder, so two calls with the same variant give two independent
        // states; a caller that needs one shared state must keep the first result.
        switch (this.variant) {
            case 0:
                return null;
            case 1:
                return Unit.INSTANCE;
            case 2:
                // With structural equality, writing an equal value (for example "" over "") is not
                // a change, so readers are not notified again.
                return SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            case 3:
                return SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            case 4:
                return SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            case 5:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 6:
                return SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());
            case 7:
                return SnapshotStateKt.mutableStateOf(Boolean.TRUE, SnapshotStateKt.structuralEqualityPolicy());
            case 8:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 9:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 10:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 11:
                // An empty text field value: no text, the cursor at 0, no composition.
                return SnapshotStateKt.mutableStateOf(TextFieldValuesKt.emptyTextFieldValue(), SnapshotStateKt.structuralEqualityPolicy());
            case 12:
                return SnapshotStateKt.mutableStateOf("month", SnapshotStateKt.structuralEqualityPolicy());
            case 13:
                // The zero is boxed as a Long, not an Integer. This holder therefore differs in
                // value type from variants 6 and 18, even though all three start at zero.
                return SnapshotStateKt.mutableStateOf(0L, SnapshotStateKt.structuralEqualityPolicy());
            case 14:
                return SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            case 15:
                return SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            case 16:
                return SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            case 17:
                return SnapshotStateKt.mutableStateOf(1, SnapshotStateKt.structuralEqualityPolicy());
            case 18:
                return SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());
            case 19:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 20:
                return SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            case 21:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 22:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 23:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 24:
                // The state starts as null, so readers must handle null until a value is set.
                return SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
            case 25:
                return SnapshotStateKt.mutableStateOf("auto", SnapshotStateKt.structuralEqualityPolicy());
            case 26:
                return SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            case 27:
                return ThemeDefaultsKt.getLightButtonColors();
            case 28:
                ColorScheme colorScheme = ThemeDefaultsKt.getPrimaryColorsLight();
                return "zh";
            // Any negative variant or any variant above 28 lands here and yields false.
            default:
                ColorScheme colorScheme2 = ThemeDefaultsKt.getPrimaryColorsLight();
                return Boolean.FALSE;
        }
    }
}
