/*
 * One volatile flag, so a write on one thread is visible to readers on other threads.
 */
package app.engine.session;

public final class CancelFlag {
    public volatile boolean ready;
}
