package app.ui3;

// Composable lambda singletons registered under fixed group keys.
public abstract class ComposableKeys {
    /**
     * Keep these keys unchanged, since each one is unique within this class.
     */
    public static final S.a_2 firstContent = new S.a_2(1135628239, ContentLambdas.firstContent, false);

    public static final S.a_2 secondContent = new S.a_2(-1196387257, ContentLambdas.secondContent, false);
}
