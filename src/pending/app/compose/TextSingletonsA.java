/*
 * Holds one shared ComposableLambda, created once when the class initialises, that wraps
 * ComposeContentLambda.topBarContent.
 */
package app.compose;

import app.collections.persistent.ComposableLambda;

public abstract class TextSingletonsA {
    public static final ComposableLambda instance = new ComposableLambda(-644864741, ComposeContentLambda.topBarContent, false);
}
