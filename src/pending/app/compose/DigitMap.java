package app.compose;

import android.graphics.Paint;
import app.compose.ui.ComposeUiKt;
import app.geometry.DrawScope;
import backup.BackupController;
import collections.ListUtils;
import common.Unit;
import functions.BackspaceListener;
import selection.TextRanges;
import textinput.AnnotatedText;

import java.text.BreakIterator;
import java.util.List;
import java.util.Locale;

/**
 * Maps a touch to a cursor position: x picks a column, and y picks the nearest character boundary
 * inside it.
 */
public final class DigitMap implements BackspaceListener {
    public final float $activeColor;
    public final AnnotatedText $focusRequester;
    public final List $clipboardImageData;
    public final Paint $pressedIndices;
    public final float $mList;
    public final BackspaceListener $scrollState;
    public final BackupController $viewportSize;

    public DigitMap(float activeColor, float mList, List clipboardImageData, AnnotatedText focusRequester, Paint pressedIndices, BackupController viewportSize, BackspaceListener scrollState) {
        this.$activeColor = activeColor;
        this.$mList = mList;
        this.$clipboardImageData = clipboardImageData;
        this.$focusRequester = focusRequester;
        this.$pressedIndices = pressedIndices;
        this.$viewportSize = viewportSize;
        this.$scrollState = scrollState;
    }

    // Picks the column under the touched x and moves the cursor to the character boundary nearest the touched y.
    @Override
    public final Object accept(Object input) {
        DrawScope drawScope = (DrawScope) input;
        float x = DrawScope.getX(drawScope.position);
        float padding = this.$activeColor;
        // Truncates toward zero. Example: padding 8, width 20, x 50 gives 42/20 = 2.1, so column
        // 2.
        int columnIndex = (int) ((x - padding) / this.$mList);
        List columns = this.$clipboardImageData;
        int lastIndex = columns.size() - 1;
        // The upper bound never drops below 0, so an empty list still gets a valid range.
        VerticalTextColumn column = (VerticalTextColumn) ListUtils.getOrNull(ComposeUiKt.clamp(columnIndex, 0, lastIndex < 0 ? 0 : lastIndex), columns);
        if (column == null) {
            // With no column, start equals end, so the cursor goes to offset 0.
            column = new VerticalTextColumn(0, 0);
        }
        // A touch above the padding counts as y 0.
        float y = ComposeUiKt.atLeast(DrawScope.getY(drawScope.position) - padding, 0.0F);
        AnnotatedText value = this.$focusRequester;
        String text = value.content.text;
        float spacing = VerticalTextMetrics.spacing;
        int offset = column.start;
        int end = column.end;
        if (offset != end) {
            // Character-instance boundaries keep the cursor from landing inside a multi-char
            // character.
            BreakIterator breakIterator = BreakIterator.getCharacterInstance(Locale.ROOT);
            breakIterator.setText(text);
            // The column start is treated as lying at y 0. A later boundary replaces it only if it
            // is strictly closer, so ties keep the earlier offset.
            float bestDistance = Math.abs(y);
            // Stops at BreakIterator.DONE (-1) or at the first boundary past the column end.
            for (int following = breakIterator.following(offset); following != -1 && following <= end; following = breakIterator.next()) {
                float distance = Math.abs(VerticalTextMetrics.measureOffset(text, column, following, this.$pressedIndices) - y);
                if (distance < bestDistance) {
                    offset = following;
                    bestDistance = distance;
                }
            }
        }
        this.$viewportSize.trigger();
        // Collapses the selection to a caret at the chosen offset.
        AnnotatedText updated = AnnotatedText.copy(value, null, TextRanges.of(offset, offset), 1);
        this.$scrollState.accept(updated);
        return Unit.INSTANCE;
    }
}
