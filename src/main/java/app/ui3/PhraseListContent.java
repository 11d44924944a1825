/*
 * Supplies the body of a composable that renders a list of languages as a single choice row. It
 * pairs each Language in items with its label string, resolved during composition. It then passes
 * those pairs, viewModel, a padded modifier and a remembered StateSetter over selectedState to
 * SettingsComponents.choiceRow. switchId picks one of two branches that differ only in their
 * replace-group keys and in the second StateSetter argument (7 or 17). Either way invoke returns
 * Unit.
 */
package app.ui3;

import java.util.ArrayList;
import app.ime.Language;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import androidx.compose.ui.Modifier;
import app.compose.SettingsComponents;
import app.compose.BackupSpacing;
import app.ime.ui.StateSetter;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class PhraseListContent implements Function2 {
    /**
     * Zero selects the first branch, and any other value falls to the default branch.
     */
    public final int switchId;
    /**
     * Elements are cast to Language as they are iterated, so a non-Language element throws
     * ClassCastException during composition.
     */
    public final ArrayList items;
    public final Language viewModel;
    /**
     * Besides being wrapped by StateSetter, this object is the changed() key, so passing a
     * different state instance rebuilds the handler.
     */
    public final MutableState selectedState;

    public PhraseListContent(final ArrayList items,
                             final Language vm,
                             final MutableState state,
                             final int switchId) {
        this.switchId = switchId;
        this.items = items;
        this.viewModel = vm;
        this.selectedState = state;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.switchId) {
            case 0: {
                Composer il2Composer = (Composer) composer;
                final int changedFlags = ((Number) flags).intValue();
                // When the low two flag bits equal 2 and the composer is skipping, the group is skipped and nothing
                // else is emitted.
                if ((changedFlags & 3) == 2 && il2Composer.getSkipping()) {
                    il2Composer.skipToGroupEnd();
                } else {
                    // Each startReplaceGroup(key) here is closed by the next endReplaceGroup(). Keep every pair matched,
                    // and each branch's keys as they are, when editing.
                    il2Composer.startReplaceGroup(1789018807);
                    ArrayList<Language> items = this.items;
                    // Because items is a collection, the capacity equals its size; three languages
                    // give a list pre-sized to three pairs. An empty items list yields an empty
                    // choice row rather than skipping it.
                    ArrayList<kotlin.Pair<Language, String>> list2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
                    for (Language item : items) {
                        // The label is read from resources inside the first replace group, once
                        // per item, so it follows the resources current at each recomposition.
                        String label = androidx.compose.ui.res.StringResources_androidKt.stringResource(item.labelRes(), il2Composer, 0);
                        list2.add(new kotlin.Pair<>(item, label));
                    }
                    il2Composer.endReplaceGroup();
                    // The padding is applied to the empty Modifier, so choiceRow gets only this
                    // spacing and no other modifiers from the caller.
                    Modifier mod = BackupSpacing.padding(Modifier.Companion);
                    il2Composer.startReplaceGroup(1789026268);
                    // The handler is rebuilt and stored only when selectedState changed or nothing
                    // was stored yet (Composer.Empty). Otherwise the stored one is reused.
                    boolean stateModified = il2Composer.changed(this.selectedState);
                    Object existing = il2Composer.rememberedValue();
                    if (stateModified || existing == Composer.Companion.getEmpty()) {
                        existing = new StateSetter(this.selectedState, 7);
                        il2Composer.updateRememberedValue(existing);
                    }
                    Function1 handler = (Function1) existing;
                    il2Composer.endReplaceGroup();
                    // Called outside both replace groups, with the freshly built pairs on every
                    // non-skipped pass and the handler that may be reused from an earlier pass.
                    SettingsComponents.choiceRow(list2, this.viewModel, mod, handler, il2Composer, 384, 0);
                }
                break;
            }
            // Mirrors case 0 step for step; only the group keys and the StateSetter code differ.
            default: {
                Composer il2Composer = (Composer) composer;
                final int changedFlags = ((Number) flags).intValue();
                if ((changedFlags & 3) == 2 && il2Composer.getSkipping()) {
                    il2Composer.skipToGroupEnd();
                } else {
                    il2Composer.startReplaceGroup(-793715878);
                    ArrayList<Language> items = this.items;
                    ArrayList<kotlin.Pair<Language, String>> list2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
                    for (Language item : items) {
                        String label = androidx.compose.ui.res.StringResources_androidKt.stringResource(item.labelRes(), il2Composer, 0);
                        list2.add(new kotlin.Pair<>(item, label));
                    }
                    il2Composer.endReplaceGroup();
                    Modifier mod = BackupSpacing.padding(Modifier.Companion);
                    il2Composer.startReplaceGroup(-793706529);
                    boolean stateModified = il2Composer.changed(this.selectedState);
                    Object existing = il2Composer.rememberedValue();
                    if (stateModified || existing == Composer.Companion.getEmpty()) {
                        // This branch builds the setter with 17 where case 0 uses 7, and a
                        // remembered setter keeps whichever code it was created with until
                        // selectedState changes.
                        existing = new StateSetter(this.selectedState, 17);
                        il2Composer.updateRememberedValue(existing);
                    }
                    Function1 handler = (Function1) existing;
                    il2Composer.endReplaceGroup();
                    SettingsComponents.choiceRow(list2, this.viewModel, mod, handler, il2Composer, 384, 0);
                }
                break;
            }
        }
        // Both the skipped and the emitted paths end here and return Unit.
        return Unit.INSTANCE;
    }
}
