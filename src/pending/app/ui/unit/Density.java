/*
 * Converts between dp, px and sp using a density and a font scale, and works on both single floats
 * and packed long sizes and text units. Implementers supply only density() and fontScale(). Every
 * other method derives its result from these two through toPx, toDp and the font-scale table.
 */
package app.ui.unit;

import app.compose.ui.ComposeUiKt;
import app.fontscale.FontScaleConverter;
import app.fontscale.FontScales;
import app.geometry.Offset;
import ime.ui.compose.EntryFactory;

public interface Density {
    default long toPxSize(long size) {
        // two packed NaN floats mark an unspecified size
        if (size == 9205357640488583168L) {
            return 9205357640488583168L;
        }
        return EntryFactory.sizeOf(toPx(DpSizeUtils.width(size)), toPx(DpSizeUtils.height(size)));
    }

    default long toSp(float f) {
        float[] table = FontScales.table;
        // At a font scale of 1.03 or more, a nonlinear converter is looked up. Below that, sp is
        // dp divided by fontScale; for example, 16dp at scale 1.0 gives 16sp.
        int i = fontScale() >= 1.03f ? 1 : 0;
        if (i == 0) {
            // 4294967296L is the Sp tag that TextUnit.describe prints as ".sp".
            return ComposeUiKt.packColor(f / fontScale(), 4294967296L);
        }
        FontScaleConverter converterFor = FontScales.converterFor(fontScale());
        // If no converter exists for this scale, the linear division is used instead.
        return ComposeUiKt.packColor(converterFor != null ? converterFor.pxToSp(f) : f / fontScale(), 4294967296L);
    }

    default long toDpSize(long size) {
        if (size == 9205357640488583168L) {
            return 9205357640488583168L;
        }
        return EntryFactory.dpSizeOf(toDp(Offset.getX(size)), toDp(Offset.getY(size)));
    }

    default float toPx(float f) {
        return density() * f;
    }

    float density();

    float fontScale();

    default float spToPx(long j) {
        if (!TextUnitType.matches(TextUnit.typeOf(j), 4294967296L)) {
            throw new IllegalStateException("Only Sp can convert to Px");
        }
        // Only Sp input is accepted. For example, 10sp at font scale 1.0 and density 3 gives 10
        // and then 30px.
        return toPx(toPxFromUnit(j));
    }

    default long pxToSp(float f) {
        // The px value goes to dp first; for example, 32px at density 2 is 16dp, which is 16sp at
        // font scale 1.
        return toSp(toDp(f));
    }

    default float pxToDpInt(int px) {
        return px / density();
    }

    default int roundToPx(float dp) {
        float px = toPx(dp);
        // Both positive and negative infinity map to Integer.MAX_VALUE. Finite values round to
        // nearest, so 3dp at density 2.5 gives 7.5, which rounds to 8.
        if (Float.isInfinite(px)) {
            return Integer.MAX_VALUE;
        }
        return Math.round(px);
    }

    default float toPxFromUnit(long sp) {
        if (!TextUnitType.matches(TextUnit.typeOf(sp), 4294967296L)) {
            throw new IllegalStateException("Only Sp can convert to Px");
        }
        float[] table = FontScales.table;
        if (fontScale() >= 1.03f) {
            FontScaleConverter converter = FontScales.converterFor(fontScale());
            float c = TextUnit.valueOf(sp);
            // A missing converter falls back to the linear fontScale times value.
            return converter == null ? fontScale() * c : converter.spToPx(c);
        }
        float c = TextUnit.valueOf(sp);
        return fontScale() * c;
    }

    default float toDp(float px) {
        return px / density();
    }
}
