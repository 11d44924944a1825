/*
 * Immutable holder that pairs a value and a string tag with a Compose ComposableLambda, all fixed
 * at construction.
 */
package app.compose;

import androidx.compose.runtime.internal.ComposableLambda;

public final class TaggedContent {
    public final ComposableLambda content;
    public final String tag;
    public final Object value;

    public TaggedContent(Object value, String tag, ComposableLambda content) {
        this.value = value;
        this.tag = tag;
        this.content = content;
    }
}
