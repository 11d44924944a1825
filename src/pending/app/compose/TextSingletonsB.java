/*
 * Holds one shared ComposableLambda, created once when the class initialises, that wraps
 * ComposeContentLambda.bodyContent.
 */
package app.compose;

import app.collections.persistent.ComposableLambda;

public abstract class TextSingletonsB {
    public static final ComposableLambda instance = new ComposableLambda(-1265422100, ComposeContentLambda.bodyContent, false);
}
