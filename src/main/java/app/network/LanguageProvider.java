/*
 * Holds a replaceable, volatile supplier that defaults to resolving the "system" language.
 */
package app.network;

import app.ime.LocaleUtils;

import kotlin.jvm.functions.Function0;

public abstract class LanguageProvider {
    public static volatile Function0<String> defaultDispatcher = () -> LocaleUtils.INSTANCE.resolveLanguage("system");
}
