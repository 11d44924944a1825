/*
 * Builds ordinal-to-case tables for switches over PanelTab, LoginState, KeyboardLanguage and
 * AiAction. Each entry is set inside its own NoSuchFieldError handler, so a constant missing at
 * run time leaves that slot 0 instead of stopping class setup.
 */
package ai.panel;

import app.ai.AiAction;
import app.ai.LoginState;

/* Ordinal lookup tables for switches over panel enums. */
public abstract class SwitchMaps {
    public static final int[] $SwitchMap$ai$panel$PanelTab;

    static {
        // PanelTab ordinals 0 and 1 map to cases 1 and 2.
        int[] tabMap = new int[PanelTab.values().length];
        try {
            tabMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PanelTab tab = PanelTab.ASSISTANT;
            tabMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        // LoginState ordinal 1 maps to case 1 and ordinal 0 to case 2.
        int[] loginMap = new int[LoginState.values().length];
        try {
            loginMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            LoginState state = LoginState.LOGIN;
            loginMap[0] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$ai$panel$PanelTab = loginMap;
        // Starts at ordinal 1: ordinal 1 maps to case 1 and ordinal 2 to case 2, while ordinal 0
        // stays 0; KeyboardLanguage needs at least three constants.
        int[] languageMap = new int[KeyboardLanguage.values().length];
        try {
            languageMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            KeyboardLanguage language = KeyboardLanguage.MONGOLIAN;
            languageMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        // AiAction ordinals 0 to 5 map to cases 1 to 6; with fewer than six constants the index
        // error is not caught by these handlers and class setup fails.
        int[] actionMap = new int[AiAction.values().length];
        try {
            actionMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            AiAction[] actions = AiAction.$VALUES;
            actionMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            AiAction[] actions = AiAction.$VALUES;
            actionMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            AiAction[] actions = AiAction.$VALUES;
            actionMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            AiAction[] actions = AiAction.$VALUES;
            actionMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            AiAction[] actions = AiAction.$VALUES;
            actionMap[5] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
