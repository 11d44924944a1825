/*
 * Pairs a KeySpec with the RectF it occupies; both references are fixed once constructed.
 */
package ime.bar;

import android.graphics.RectF;

import cn.alsano.ime.keyboard.model.KeySpec;

public final class KeyLayout {
    public final KeySpec key;
    public final RectF bounds;

    public KeyLayout(KeySpec key, RectF bounds) {
        this.key = key;
        this.bounds = bounds;
    }
}
