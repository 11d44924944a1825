package app.network;

import R2.a_2;

import app.compose.DeferredInit;

public abstract class LanguageProvider {
    /**
     * Volatile, so a replaced value is visible to every thread.
     */
    public static volatile a_2 defaultDispatcher = new DeferredInit(2);
}
