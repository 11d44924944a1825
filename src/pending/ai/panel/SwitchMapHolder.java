/*
 * Builds lookup tables that turn enum ordinals into switch case numbers: one maps VoiceState
 * ordinals 0 to 5 onto cases 1 to 6, the other maps LoginState ordinal 1 to case 1 and ordinal 0
 * to case 2.
 */
package ai.panel;

import app.ai.LoginState;

/* Ordinal lookup tables for switches over voice states. */
public abstract class SwitchMapHolder {
    public static final int[] $SwitchMap$ai$panel$VoiceState;

    static {
        // Each slot i gets i + 1, so VoiceState needs at least six constants; a shorter array
        // throws an index error that the NoSuchFieldError handlers do not catch.
        int[] stateMap = new int[VoiceState.values().length];
        // A NoSuchFieldError leaves only its own slot at 0, which a switch reads as no matching
        // case.
        try {
            stateMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            VoiceState state = VoiceState.IDLE;
            stateMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            VoiceState state = VoiceState.IDLE;
            stateMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            VoiceState state = VoiceState.IDLE;
            stateMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            VoiceState state = VoiceState.IDLE;
            stateMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            VoiceState state = VoiceState.IDLE;
            stateMap[5] = 6;
        } catch (NoSuchFieldError e) {}
        // Any LoginState ordinal other than 0 or 1 stays 0.
        int[] loginMap = new int[LoginState.values().length];
        try {
            loginMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            LoginState state = LoginState.LOGIN;
            loginMap[0] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$ai$panel$VoiceState = loginMap;
    }
}
