/*
 * Four static fields, each built once when the class loads, pair a fixed integer key with a lambda
 * from ScreenLambdas or ContentLambdas, always with false as the third argument.
 */
package app.ui3;

// Composable lambda singletons registered under fixed group keys.
public abstract class ComposableConstants {
    public static final S.a_2 primaryContent = new S.a_2(-1429916165, ScreenLambdas.primaryContent, false);

    public static final S.a_2 secondaryContent = new S.a_2(-222227271, ContentLambdas.secondaryContent, false);

    public static final S.a_2 tertiaryContent = new S.a_2(-983703950, ScreenLambdas.tertiaryContent, false);

    public static final S.a_2 quaternaryContent = new S.a_2(-35846736, ContentLambdas.quaternaryContent, false);
}
