/*
 * Static singletons: a TextFieldState companion and one EmptyHolder whose items list is always
 * null.
 */
package ime.session;

import java.util.List;

public final class EmptyHolder {
    public static final TextFieldState Companion = new TextFieldState();
    public static final EmptyHolder instance = new EmptyHolder();
    public final List items = null;
}
