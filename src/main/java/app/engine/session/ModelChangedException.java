/*
 * Cancellation thrown when the engine's job or generation changes under a running query.
 */
package app.engine.session;

import java.util.concurrent.CancellationException;

public final class ModelChangedException extends CancellationException {
    public ModelChangedException() {
        super("Chinese query model changed");
    }
}
