/*
 * Holds a single SettingKeyHandler as a token choice.
 */
package app.engine.session;

import ime.session.SettingKeyHandler;

public final class TokenChoice {
    public final SettingKeyHandler choice;

    public TokenChoice(SettingKeyHandler choice) {
        this.choice = choice;
    }
}
