/*
 * Builds integer lookup tables at class load that turn enum ordinals into small case numbers. Each
 * table is sized by its enum's values().length, filled with 1, 2, 3 and so on at chosen ordinals,
 * and leaves 0 for any ordinal not listed. Tables cover LanguageGroup, Language, InputMode,
 * KeyType, PanelCommand, PanelTab, FeatureTab, NavKey and AssistantMode, and the InputMode one is
 * stored in the single static field. Every entry sits in its own try block catching
 * NoSuchFieldError, so a constant missing at run time leaves just that entry 0 instead of failing
 * class initialization.
 */
package ime.session;

import assistant.AssistantMode;
import cn.alsano.ime.keyboard.model.KeyType$Companion;
import keys.KeyType;
import app.ime.Language;
import lang.LanguageGroup;
import lang.LanguageGroupCompanion;
import panel.PanelCommand;
import toolbar.FeatureTab;
import toolbar.NavKey;

public abstract class EnumSwitchMaps {
    /**
     * Indexed by InputMode ordinal: after the static block, ordinal 0 gives 1, ordinal 1 gives 2
     * and any other ordinal gives 0.
     */
    public static final int[] $SwitchMap$lang$LanguageGroup;

    static {
        // Fixed indices 0 to 2 need at least three LanguageGroup constants; a shorter enum throws
        // ArrayIndexOutOfBoundsException, which these catches do not cover, so class
        // initialization fails.
        int[] languageGroupMap = new int[LanguageGroup.values().length];
        try {
            // Case numbers follow listing order, not ordinal: ordinal 1 gets 1, ordinal 2 gets 2
            // and ordinal 0 gets 3.
            languageGroupMap[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Reading Companion inside the try means a missing field raises NoSuchFieldError here,
            // skipping the assignment and leaving the slot 0.
            LanguageGroupCompanion companion = LanguageGroup.Companion;
            languageGroupMap[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            LanguageGroupCompanion companion = LanguageGroup.Companion;
            languageGroupMap[0] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Indexed through ordinal() of named constants, so every index fits the array; only a
        // missing constant, caught as NoSuchFieldError, leaves a slot 0.
        int[] languageMap = new int[Language.values().length];
        try {
            // UG maps to 1 and so on to MVF at 7; a Language not named in this table yields 0.
            languageMap[Language.UG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            languageMap[Language.KK_ARAB.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            languageMap[Language.MN_CYRL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            languageMap[Language.LATIN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            languageMap[Language.ZH.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            languageMap[Language.BO.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            languageMap[Language.MVF.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        // Needs at least two InputMode constants; ordinal 0 maps to 1.
        int[] inputModeMap = new int[InputMode.values().length];
        try {
            inputModeMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The TRANSLATE read only guards against a missing constant; the assignment uses the
            // fixed index 1, not TRANSLATE.ordinal().
            InputMode mode = InputMode.TRANSLATE;
            inputModeMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        // The array object itself becomes the field, holding both InputMode entries written above.
        $SwitchMap$lang$LanguageGroup = inputModeMap;
        // Fixed indices reach 11, so KeyType needs at least twelve constants.
        int[] keyTypeMap = new int[KeyType.values().length];
        try {
            keyTypeMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            // Index 4 is listed before 3, 5, 2 and 1, so keyTypeMap[4] is 2 and keyTypeMap[1] is
            // 6; the case number records listing order.
            keyTypeMap[4] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[5] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[2] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[1] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[6] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[7] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[8] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[9] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            // Ordinals 10 and 11 are listed in reverse: 11 maps to 11 and 10 maps to 12.
            keyTypeMap[11] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[10] = 12;
        } catch (NoSuchFieldError e) {
        }
        // Fixed indices up to 17 need at least eighteen PanelCommand constants.
        int[] panelCommandMap = new int[PanelCommand.values().length];
        try {
            panelCommandMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The COLLAPSE read raises NoSuchFieldError if that constant is absent, skipping this
            // entry; the index written is fixed and does not depend on COLLAPSE's ordinal.
            PanelCommand command = PanelCommand.COLLAPSE;
            panelCommandMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelCommand command = PanelCommand.COLLAPSE;
            panelCommandMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelCommand command = PanelCommand.COLLAPSE;
            panelCommandMap[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelCommand command = PanelCommand.COLLAPSE;
            panelCommandMap[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelCommand command = PanelCommand.COLLAPSE;
            panelCommandMap[5] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelCommand command = PanelCommand.COLLAPSE;
            panelCommandMap[6] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelCommand command = PanelCommand.COLLAPSE;
            panelCommandMap[7] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelCommand command = PanelCommand.COLLAPSE;
            panelCommandMap[8] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelCommand command = PanelCommand.COLLAPSE;
            // Ordinal 17 takes case 10, so ordinals 9 to 16 get cases 11 to 18 (case minus 2),
            // while 0 to 8 get case minus 1.
            panelCommandMap[17] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelCommand command = PanelCommand.COLLAPSE;
            panelCommandMap[9] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelCommand command = PanelCommand.COLLAPSE;
            panelCommandMap[10] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelCommand command = PanelCommand.COLLAPSE;
            panelCommandMap[11] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelCommand command = PanelCommand.COLLAPSE;
            panelCommandMap[12] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelCommand command = PanelCommand.COLLAPSE;
            panelCommandMap[13] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelCommand command = PanelCommand.COLLAPSE;
            panelCommandMap[14] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelCommand command = PanelCommand.COLLAPSE;
            panelCommandMap[15] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelCommand command = PanelCommand.COLLAPSE;
            panelCommandMap[16] = 18;
        } catch (NoSuchFieldError e) {
        }
        // Needs at least nine PanelTab constants; ordinals 5 and 6 take cases 3 and 4 before
        // ordinals 2, 3 and 4 take 5 to 7.
        int[] panelTabMap = new int[PanelTab.values().length];
        try {
            panelTabMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelTab tab = PanelTab.CLIPBOARD;
            panelTabMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelTab tab = PanelTab.CLIPBOARD;
            panelTabMap[5] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelTab tab = PanelTab.CLIPBOARD;
            panelTabMap[6] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelTab tab = PanelTab.CLIPBOARD;
            panelTabMap[2] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelTab tab = PanelTab.CLIPBOARD;
            panelTabMap[3] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelTab tab = PanelTab.CLIPBOARD;
            panelTabMap[4] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelTab tab = PanelTab.CLIPBOARD;
            panelTabMap[7] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            PanelTab tab = PanelTab.CLIPBOARD;
            panelTabMap[8] = 9;
        } catch (NoSuchFieldError e) {
        }
        // Needs at least fourteen FeatureTab constants; ordinals 7 and 8 are listed in reverse, so
        // 8 maps to 8 and 7 to 9.
        int[] featureTabMap = new int[FeatureTab.values().length];
        try {
            featureTabMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            FeatureTab feature = FeatureTab.ASSISTANT;
            featureTabMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            FeatureTab feature = FeatureTab.ASSISTANT;
            featureTabMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            FeatureTab feature = FeatureTab.ASSISTANT;
            featureTabMap[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            FeatureTab feature = FeatureTab.ASSISTANT;
            featureTabMap[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            FeatureTab feature = FeatureTab.ASSISTANT;
            featureTabMap[5] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            FeatureTab feature = FeatureTab.ASSISTANT;
            featureTabMap[6] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            FeatureTab feature = FeatureTab.ASSISTANT;
            featureTabMap[8] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            FeatureTab feature = FeatureTab.ASSISTANT;
            featureTabMap[7] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            FeatureTab feature = FeatureTab.ASSISTANT;
            featureTabMap[9] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            FeatureTab feature = FeatureTab.ASSISTANT;
            featureTabMap[10] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            FeatureTab feature = FeatureTab.ASSISTANT;
            featureTabMap[11] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            FeatureTab feature = FeatureTab.ASSISTANT;
            featureTabMap[12] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            FeatureTab feature = FeatureTab.ASSISTANT;
            featureTabMap[13] = 14;
        } catch (NoSuchFieldError e) {
        }
        // Needs at least thirteen NavKey constants; any NavKey past ordinal 12 looks up as 0.
        int[] navKeyMap = new int[NavKey.values().length];
        try {
            navKeyMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            NavKey key = NavKey.UP;
            navKeyMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            NavKey key = NavKey.UP;
            navKeyMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            NavKey key = NavKey.UP;
            navKeyMap[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            NavKey key = NavKey.UP;
            navKeyMap[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            NavKey key = NavKey.UP;
            navKeyMap[5] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            NavKey key = NavKey.UP;
            navKeyMap[7] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            NavKey key = NavKey.UP;
            navKeyMap[8] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            NavKey key = NavKey.UP;
            navKeyMap[9] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            NavKey key = NavKey.UP;
            navKeyMap[10] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            NavKey key = NavKey.UP;
            // Ordinal 6 is listed late and takes case 11, while ordinals 7 to 10 keep cases equal
            // to their ordinal.
            navKeyMap[6] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            NavKey key = NavKey.UP;
            navKeyMap[11] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            NavKey key = NavKey.UP;
            navKeyMap[12] = 13;
        } catch (NoSuchFieldError e) {
        }
        // Needs at least two AssistantMode constants; ordinals 0 and 1 map to 1 and 2.
        int[] assistantModeMap = new int[AssistantMode.values().length];
        try {
            assistantModeMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // As in the other tables, the ASSISTANT read sits in the try so a missing constant
            // skips only this entry.
            AssistantMode mode = AssistantMode.ASSISTANT;
            assistantModeMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
