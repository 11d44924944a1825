/*
 * Deferred controller action picked by kind around a BackupItem: 0 applies it as input mode, 2
 * switches layout to it, 3 reports it as a chosen candidate, and 1 makes it the current mode. Kind
 * 1 does a full language switch when the item's language differs from the current one. Otherwise
 * it only resets composition and shift state and shows the Latin surface.
 */
package ime.session;

import app.ime.BackupItem;
import app.ime.Language;
import ime.bar.CandidateBar;
import java.util.LinkedHashSet;

public final class LayoutChangeAction implements R2.a_2 {
    public final int kind;
    public final ImeController controller;
    public final BackupItem item;

    public LayoutChangeAction(ImeController controller, BackupItem item, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.controller.applyInputMode(this.item);
                return C2.C.a;
            case 1: {
                ImeController controller = this.controller;
                // The item becomes currentMode before the comparison, in both branches.
                Language language = (controller.currentMode = this.item).language;
                Language current = controller.currentLanguage;
                if (language != current) {
                    controller.clearPressTracking();
                    ImeController.showPanel$default(controller, PanelMode.KEYBOARD, false, 8);
                    // previousLanguage must take the old value before currentLanguage is
                    // overwritten, or both would hold the new language.
                    controller.previousLanguage = controller.currentLanguage;
                    controller.currentLanguage = language;
                    CandidateBar bar = controller.candidateBar;
                    if (bar != null) {
                        // The composing row is reserved only when the new language is ZH.
                        bar.setComposingRowReservation$ime_release(language == Language.ZH);
                    }
                    controller.resetComposition();
                    controller.reloadLayouts();
                    if (language.preload) {
                        c3.x_2.v(controller.scope, null, null, new LanguagePreloadTask(controller, language, null), 3);
                    }
                    // Layer, shift, composing flag and pending input are reset after layouts
                    // reload, so the new language starts on the base layer with shift cleared.
                    controller.activeLayer = "base";
                    controller.shiftState.reset();
                    controller.composingActive = false;
                    controller.resetPendingInput(true);
                    controller.updateInputState();
                    controller.refreshKeyboard();
                    controller.applyLanguage(language);
                    Language previous = controller.previousLanguage;
                    String previousCode = previous != null ? previous.code : null;
                    // Codes of the new and the previous language, without nulls
                    String[] codes = {language.code, previousCode};
                    // The set keeps insertion order and drops duplicates, so codes x then y give
                    // [x, y], while two equal codes leave a single entry.
                    LinkedHashSet<String> set = new LinkedHashSet<>();
                    for (int i = 0; i < 2; i++) {
                        String code = codes[i];
                        if (code != null) {
                            set.add(code);
                        }
                    }
                    c3.x_2.v(controller.scope, null, null, new LanguageCodesTask(controller, set, null), 3);
                } else {
                    controller.clearPressTracking();
                    controller.resetComposition();
                    controller.composingActive = false;
                    controller.activeLayer = "base";
                    controller.shiftState.reset();
                    controller.updateInputState();
                    controller.refreshKeyboard();
                    controller.showLatinSurface();
                }
                return C2.C.a;
            }
            case 2:
                this.controller.switchLayout(this.item);
                return C2.C.a;
            default:
                this.controller.onCandidateChosen(this.item);
                return C2.C.a;
        }
    }
}
