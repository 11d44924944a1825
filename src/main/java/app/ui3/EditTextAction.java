/*
 * Pushes a string into an EditTextModel and reports a display string with a Boolean flag to a
 * search handler. Kind 0 stores the text as raw text and reports its display form with FALSE. Any
 * other kind shows the text, empties the raw text and reports the display form of the empty string
 * with TRUE.
 */
package app.ui3;

import app.compose.ui.EditTextModel;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class EditTextAction
implements Function0 {
    public final SearchInputHandler callback;
    public final int kind;
    public final EditTextModel model;
    public final String text;

    public EditTextAction(SearchInputHandler searchInputHandler, EditTextModel editTextModel, String string2, int n) {
        this.kind = n;
        this.callback = searchInputHandler;
        this.model = editTextModel;
        this.text = string2;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            default: {
                EditTextModel editTextModel = this.model;
                String string2 = this.text;
                // In this branch the handler does not get the shown text: rawText is emptied, and
                // the value reported is toDisplayText("").
                editTextModel.displayText = editTextModel.toDisplayText(string2);
                editTextModel.rawText = "";
                String string4 = editTextModel.toDisplayText("");
                Boolean bl = Boolean.TRUE;
                this.callback.invoke(string4, bl);
                return Unit.INSTANCE;
            }
            case 0: 
        }
        SearchInputHandler searchInputHandler = this.callback;
        EditTextModel editTextModel = this.model;
        String string5 = this.text;
        // rawText is set before the conversion, and the handler receives the display form of that
        // same string.
        editTextModel.rawText = string5;
        String string7 = editTextModel.toDisplayText(string5);
        Boolean bl = Boolean.FALSE;
        searchInputHandler.invoke(string7, bl);
        return Unit.INSTANCE;
    }
}
