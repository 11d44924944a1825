/*
 * Holds the palette for one keyboard look: 22 int colour values plus a dark-mode flag. Two
 * ready-made instances, LIGHT and DARK, are built when the class initializes. Instances are
 * immutable value objects. Every field is final, and equals, hashCode and toString each walk all
 * 23 fields in declaration order, so two themes built from the same arguments compare equal and
 * hash alike. Callers read the fields directly; nothing here chooses between the two presets.
 */
package ime.bar;

import android.graphics.Color;

public final class KeyboardTheme {
    /**
     * Built in the static block below. Because equality is by content, a separately constructed
     * theme with the same 23 values equals DARK.
     */
    public static final KeyboardTheme DARK;
    public static final KeyboardTheme LIGHT;

    /**
     * Each int field holds a packed colour, as returned by Color.parseColor or, for popupShadow, a
     * literal int; no range or alpha check is made on any of them.
     */
    public final int background;
    public final int keyFill;
    public final int keyFillFunction;
    public final int keyFillAccent;
    public final int keyFillPressed;
    public final int keyFillFunctionPressed;
    public final int keyFillAccentPressed;
    public final int keyShadow;
    public final int keyStroke;
    public final int keyText;
    public final int keyTextSecondary;
    public final int keyTextOnAccent;
    public final int candidateBackground;
    public final int candidateText;
    public final int candidateTextDim;
    public final int candidateDivider;
    public final int candidateSelectedFill;
    public final int candidateSelectedStroke;
    public final int correction;
    public final int previewBackground;
    public final int previewText;
    public final int popupShadow;
    /**
     * False for LIGHT and true for DARK. It takes part in equals and hashCode, so two palettes
     * that differ only in this flag are unequal.
     */
    public final boolean isDark;

    static {
        // LIGHT is built into a local and then published. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse, which here would fail class
        // initialization and make both presets unavailable.
        KeyboardTheme light = new KeyboardTheme(
                Color.parseColor("#E9E2D7"),
                Color.parseColor("#FFFDF8"),
                Color.parseColor("#DCD4C8"),
                Color.parseColor("#B84A3A"),
                Color.parseColor("#F0E7DC"),
                Color.parseColor("#CCC2B5"),
                Color.parseColor("#963729"),
                Color.parseColor("#BDB3A6"),
                Color.parseColor("#D8D0C2"),
                Color.parseColor("#20201E"),
                Color.parseColor("#6A645B"),
                Color.parseColor("#FFFBF7"),
                Color.parseColor("#F7F2E8"),
                Color.parseColor("#20201E"),
                Color.parseColor("#6A645B"),
                Color.parseColor("#D8D0C2"),
                Color.parseColor("#FFF8F4"),
                Color.parseColor("#B84A3A"),
                Color.parseColor("#8A5B17"),
                Color.parseColor("#FFFDF8"),
                Color.parseColor("#20201E"),
                0x38000000,
                false
        );
        LIGHT = light;
        // Arguments are positional and follow the constructor's parameter order exactly; the last
        // two are popupShadow as a literal int and isDark set to true.
        DARK = new KeyboardTheme(Color.parseColor("#17140F"), Color.parseColor("#2A261F"), Color.parseColor("#39332A"), Color.parseColor("#C96858"), Color.parseColor("#3A342B"), Color.parseColor("#494137"), Color.parseColor("#A64B3D"), Color.parseColor("#090806"), Color.parseColor("#4D463D"), Color.parseColor("#F2EBE1"), Color.parseColor("#C1B8AB"), Color.parseColor("#FFF8F4"), Color.parseColor("#1C1914"), Color.parseColor("#F2EBE1"), Color.parseColor("#B8AEA1"), Color.parseColor("#4D463D"), Color.parseColor("#38241F"), Color.parseColor("#FFB4A8"), Color.parseColor("#E8C17A"), Color.parseColor("#332E27"), Color.parseColor("#FFF8F4"), 0x70000000, true);
    }

    /**
     * Stores each argument unchanged. All 22 colour parameters share the type int, so swapping two
     * arguments still compiles and silently exchanges those colours; keep call sites aligned with
     * this order.
     */
    public KeyboardTheme(int background, int keyFill, int keyFillFunction, int keyFillAccent, int keyFillPressed, int keyFillFunctionPressed, int keyFillAccentPressed, int keyShadow, int keyStroke, int keyText, int keyTextSecondary, int keyTextOnAccent, int candidateBackground, int candidateText, int candidateTextDim, int candidateDivider, int candidateSelectedFill, int candidateSelectedStroke, int correction, int previewBackground, int previewText, int popupShadow, boolean isDark) {
        this.background = background;
        this.keyFill = keyFill;
        this.keyFillFunction = keyFillFunction;
        this.keyFillAccent = keyFillAccent;
        this.keyFillPressed = keyFillPressed;
        this.keyFillFunctionPressed = keyFillFunctionPressed;
        this.keyFillAccentPressed = keyFillAccentPressed;
        this.keyShadow = keyShadow;
        this.keyStroke = keyStroke;
        this.keyText = keyText;
        this.keyTextSecondary = keyTextSecondary;
        this.keyTextOnAccent = keyTextOnAccent;
        this.candidateBackground = candidateBackground;
        this.candidateText = candidateText;
        this.candidateTextDim = candidateTextDim;
        this.candidateDivider = candidateDivider;
        this.candidateSelectedFill = candidateSelectedFill;
        this.candidateSelectedStroke = candidateSelectedStroke;
        this.correction = correction;
        this.previewBackground = previewBackground;
        this.previewText = previewText;
        this.popupShadow = popupShadow;
        this.isDark = isDark;
    }

    /**
     * Content equality. The identity check short-circuits, instanceof rejects null and other
     * types, then each field is compared in declaration order and the first mismatch returns
     * false. Since the class is final, no subclass can break symmetry.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyboardTheme)) {
            return false;
        }
        KeyboardTheme other = (KeyboardTheme) obj;
        // Colours are compared as raw ints, so two colours that differ in any bit, alpha included,
        // make the themes unequal.
        if (this.background != other.background) {
            return false;
        }
        if (this.keyFill != other.keyFill) {
            return false;
        }
        if (this.keyFillFunction != other.keyFillFunction) {
            return false;
        }
        if (this.keyFillAccent != other.keyFillAccent) {
            return false;
        }
        if (this.keyFillPressed != other.keyFillPressed) {
            return false;
        }
        if (this.keyFillFunctionPressed != other.keyFillFunctionPressed) {
            return false;
        }
        if (this.keyFillAccentPressed != other.keyFillAccentPressed) {
            return false;
        }
        if (this.keyShadow != other.keyShadow) {
            return false;
        }
        if (this.keyStroke != other.keyStroke) {
            return false;
        }
        if (this.keyText != other.keyText) {
            return false;
        }
        if (this.keyTextSecondary != other.keyTextSecondary) {
            return false;
        }
        if (this.keyTextOnAccent != other.keyTextOnAccent) {
            return false;
        }
        if (this.candidateBackground != other.candidateBackground) {
            return false;
        }
        if (this.candidateText != other.candidateText) {
            return false;
        }
        if (this.candidateTextDim != other.candidateTextDim) {
            return false;
        }
        if (this.candidateDivider != other.candidateDivider) {
            return false;
        }
        if (this.candidateSelectedFill != other.candidateSelectedFill) {
            return false;
        }
        if (this.candidateSelectedStroke != other.candidateSelectedStroke) {
            return false;
        }
        if (this.correction != other.correction) {
            return false;
        }
        if (this.previewBackground != other.previewBackground) {
            return false;
        }
        if (this.previewText != other.previewText) {
            return false;
        }
        if (this.popupShadow != other.popupShadow) {
            return false;
        }
        // isDark is compared last and decides the result once all 22 colours match.
        return this.isDark == other.isDark;
    }

    /**
     * Folds the same 23 fields that equals uses, with multiplier 31, so equal themes hash alike.
     * Integer.hashCode returns its argument, and int overflow wraps silently, which does no harm
     * to hashing.
     */
    @Override
    public final int hashCode() {
        int hash = Integer.hashCode(this.background) * 31;
        hash = (hash + this.keyFill) * 31;
        hash = (hash + this.keyFillFunction) * 31;
        hash = (hash + this.keyFillAccent) * 31;
        hash = (hash + this.keyFillPressed) * 31;
        hash = (hash + this.keyFillFunctionPressed) * 31;
        hash = (hash + this.keyFillAccentPressed) * 31;
        hash = (hash + this.keyShadow) * 31;
        hash = (hash + this.keyStroke) * 31;
        hash = (hash + this.keyText) * 31;
        hash = (hash + this.keyTextSecondary) * 31;
        hash = (hash + this.keyTextOnAccent) * 31;
        hash = (hash + this.candidateBackground) * 31;
        hash = (hash + this.candidateText) * 31;
        hash = (hash + this.candidateTextDim) * 31;
        hash = (hash + this.candidateDivider) * 31;
        hash = (hash + this.candidateSelectedFill) * 31;
        hash = (hash + this.candidateSelectedStroke) * 31;
        hash = (hash + this.correction) * 31;
        hash = (hash + this.previewBackground) * 31;
        hash = (hash + this.previewText) * 31;
        hash = (hash + this.popupShadow) * 31;
        // Boolean.hashCode gives 1231 for true and 1237 for false and is added after the last
        // multiply; with all 22 colours 0 and isDark false, every step stays 0 and the result is
        // 1237.
        return Boolean.hashCode(this.isDark) + hash;
    }

    /**
     * Lists every field as name=value, with colours printed as signed decimal ints; parseColor
     * results with full alpha have their top bit set, so they print as negative numbers.
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("KeyboardTheme(background=");
        builder.append(this.background);
        builder.append(", keyFill=");
        builder.append(this.keyFill);
        builder.append(", keyFillFunction=");
        builder.append(this.keyFillFunction);
        builder.append(", keyFillAccent=");
        builder.append(this.keyFillAccent);
        builder.append(", keyFillPressed=");
        builder.append(this.keyFillPressed);
        builder.append(", keyFillFunctionPressed=");
        builder.append(this.keyFillFunctionPressed);
        builder.append(", keyFillAccentPressed=");
        builder.append(this.keyFillAccentPressed);
        builder.append(", keyShadow=");
        builder.append(this.keyShadow);
        builder.append(", keyStroke=");
        builder.append(this.keyStroke);
        builder.append(", keyText=");
        builder.append(this.keyText);
        builder.append(", keyTextSecondary=");
        builder.append(this.keyTextSecondary);
        builder.append(", keyTextOnAccent=");
        builder.append(this.keyTextOnAccent);
        // The labels candidateBg and previewBg are shortened forms of the field names
        // candidateBackground and previewBackground; anything parsing this text must use the
        // labels as written.
        builder.append(", candidateBg=");
        builder.append(this.candidateBackground);
        builder.append(", candidateText=");
        builder.append(this.candidateText);
        builder.append(", candidateTextDim=");
        builder.append(this.candidateTextDim);
        builder.append(", candidateDivider=");
        builder.append(this.candidateDivider);
        builder.append(", candidateSelectedFill=");
        builder.append(this.candidateSelectedFill);
        builder.append(", candidateSelectedStroke=");
        builder.append(this.candidateSelectedStroke);
        builder.append(", correction=");
        builder.append(this.correction);
        builder.append(", previewBg=");
        builder.append(this.previewBackground);
        builder.append(", previewText=");
        builder.append(this.previewText);
        builder.append(", popupShadow=");
        builder.append(this.popupShadow);
        builder.append(", isDark=");
        builder.append(this.isDark);
        builder.append(")");
        return builder.toString();
    }
}
