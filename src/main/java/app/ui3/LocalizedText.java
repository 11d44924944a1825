/*
 * Composes a short sample line for a keyboard language through ComposeUiKt.previewText, using the
 * stored font family and wrap flag. Both branches of invoke first map the language code to a fixed
 * greeting. They then read the current ImeSettingsSnapshot from the shared settings state.
 * $r8$classId 0 appends a number to the greeting according to autoSpaceMixed, and any other id
 * adds a sentence ending according to doubleSpacePeriod. Because the state is read during
 * composition, each preview follows later changes of that setting.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.text.font.FontFamily;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.compose.ui.ComposeUiKt;
import app.ime.ImeSettingsSnapshot;
import app.ime.Language;

/**
 * One class serves two previews. $r8$classId, fixed at construction, picks the branch in invoke,
 * and both branches share the other fields.
 */
public final class LocalizedText implements Function2 {
    public final int $r8$classId;
    /**
     * Supplies the language code that selects the greeting and, in the second branch, the sentence
     * mark.
     */
    public final Language $entry;
    public final FontFamily $alpha;
    public final boolean $wrap;
    /**
     * Holds an ImeSettingsSnapshot that is read afresh on each invoke, so the preview tracks
     * setting changes without needing a new instance.
     */
    public final MutableState $settingsState;

    public LocalizedText(Language language, FontFamily style, boolean z, MutableState mutableState, int i) {
        this.$r8$classId = i;
        this.$entry = language;
        this.$alpha = style;
        this.$wrap = z;
        this.$settingsState = mutableState;
    }

    @Override // R2.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 0:
                {
                    Composer composer = (Composer) obj;
                    // When the low two bits are 2 and the composer is skipping, the inputs are
                    // unchanged, so the whole group is skipped instead of rebuilt.
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        String code = this.$entry.getCode();
                        // The code's String.hashCode narrows the candidates and equals confirms
                        // the match, so a different code whose hash collides still gets "hello".
                        // Only kk_arab, bo, ug, mvf and mn_cyrl have their own greeting; any other
                        // code, such as "fr", uses "hello".
                        int hashCode = code.hashCode();
                        String greeting;
                        if (hashCode != -667297903) {
                            if (hashCode != 3149) {
                                if (hashCode != 3730) {
                                    if (hashCode != 108509) {
                                        if (hashCode == 1193663758 && code.equals("mn_cyrl")) {
                                            greeting = "\u0441\u0430\u0439\u043d";
                                        } else {
                                            greeting = "hello";
                                        }
                                    } else if (code.equals("mvf")) {
                                        greeting = "\u1830\u1820\u1822\u1828";
                                    } else {
                                        greeting = "hello";
                                    }
                                } else if (code.equals("ug")) {
                                    greeting = "\u064a\u0627\u062e\u0634\u0649";
                                } else {
                                    greeting = "hello";
                                }
                            } else if (code.equals("bo")) {
                                greeting = "\u0f56\u0f40\u0fb2\u0f0b\u0f64\u0f72\u0f66\u0f0b";
                            } else {
                                greeting = "hello";
                            }
                        } else if (code.equals("kk_arab")) {
                            greeting = "\u062c\u0627\u0642\u0633\u0649";
                        } else {
                            greeting = "hello";
                        }
                        // Both forms are built up front. With autoSpaceMixed off, "hello2026"
                        // is shown alone. With it on, "hello 2026" is shown with "hello2026" as
                        // the second text.
                        String str3 = greeting.concat("2026");
                        String str5 = greeting.concat(" 2026");
                        State settingsState = this.$settingsState;
                        ComposeUiKt.previewText(!((ImeSettingsSnapshot) settingsState.getValue()).getAutoSpaceMixed() ? str3 : str5, null, !((ImeSettingsSnapshot) settingsState.getValue()).getAutoSpaceMixed() ? null : str3, this.$alpha,
                                this.$wrap, composer, 0, 2);
                    }
                    return Unit.INSTANCE;
                }
            // Any $r8$classId other than 0 lands here, not just 1.
            default:
                {
                    Composer composer = (Composer) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        Language entry = this.$entry;
                        // Same code-to-greeting mapping as the first branch. A new language must
                        // be added to both branches for the two previews to agree.
                        String code = entry.getCode();
                        int hashCode = code.hashCode();
                        String greeting;
                        if (hashCode != -667297903) {
                            if (hashCode != 3149) {
                                if (hashCode != 3730) {
                                    if (hashCode != 108509) {
                                        if (hashCode == 1193663758 && code.equals("mn_cyrl")) {
                                            greeting = "\u0441\u0430\u0439\u043d";
                                        } else {
                                            greeting = "hello";
                                        }
                                    } else if (code.equals("mvf")) {
                                        greeting = "\u1830\u1820\u1822\u1828";
                                    } else {
                                        greeting = "hello";
                                    }
                                } else if (code.equals("ug")) {
                                    greeting = "\u064a\u0627\u062e\u0634\u0649";
                                } else {
                                    greeting = "hello";
                                }
                            } else if (code.equals("bo")) {
                                greeting = "\u0f56\u0f40\u0fb2\u0f0b\u0f64\u0f72\u0f66\u0f0b";
                            } else {
                                greeting = "hello";
                            }
                        } else if (code.equals("kk_arab")) {
                            greeting = "\u062c\u0627\u0642\u0633\u0649";
                        } else {
                            greeting = "hello";
                        }
                        // The code is read again for the sentence mark. Only bo and mvf get their
                        // own mark; every other code gets a plain period.
                        String entryCode = entry.getCode();
                        // Sentence-ending mark in the language's own script
                        String period = entryCode.equals("bo") ? "\u0f0d" : entryCode.equals("mvf") ? "\u1803" : ".";
                        // With doubleSpacePeriod on, the text is the greeting, the mark and one
                        // space; with it off, the greeting and two spaces. Example: code "fr"
                        // gives "hello. " when on and "hello  " when off.
                        ComposeUiKt.previewText(((ImeSettingsSnapshot) this.$settingsState.getValue()).getDoubleSpacePeriod() ? greeting + period + " " : greeting.concat("  "), null, null, this.$alpha, this.$wrap,
                                composer, 0, 6);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
