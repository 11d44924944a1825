/*
 * Seven static fields, each created once when the class loads, pair a fixed integer key with a
 * lambda from ScreenLambdas or ContentLambdas, with false as the third argument. The class is
 * abstract, so it cannot be instantiated directly.
 */
package app.ui3;

// Composable lambda singletons registered under fixed group keys.
public abstract class ScreenComposableKeys {
    public static final S.a_2 bodyContent = new S.a_2(-632355876, ScreenLambdas.bodyContent, false);

    public static final S.a_2 footerContent = new S.a_2(691839999, ContentLambdas.footerContent, false);

    public static final S.a_2 emptyContent = new S.a_2(1795028677, ScreenLambdas.emptyContent, false);

    public static final S.a_2 leadingIcon = new S.a_2(2069766552, ScreenLambdas.leadingIcon, false);

    public static final S.a_2 trailingIcon = new S.a_2(32518805, ContentLambdas.trailingIcon, false);

    public static final S.a_2 titleContent = new S.a_2(973480613, ScreenLambdas.titleContent, false);

    public static final S.a_2 subtitleContent = new S.a_2(686691278, ScreenLambdas.subtitleContent, false);
}
