/*
 * Creates threads for executors, taking the name prefix and the priority from kind.
 */
package app.engine.session;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final String threadName;
    public final int kind;

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable command) {
        // Kind 0 names threads "ime-engine-" plus the name, and kind 1 uses "ime-writer-" plus the
        // name, both at normal priority 5. Any other kind uses the bare name at priority 10,
        // Thread.MAX_PRIORITY.
        switch (this.kind) {
            case 0: {
                Thread thread = new Thread(command, "ime-engine-" + this.threadName);
                thread.setPriority(5);
                return thread;
            }
            case 1: {
                Thread thread = new Thread(command, "ime-writer-" + this.threadName);
                thread.setPriority(5);
                return thread;
            }
            default: {
                Thread thread = new Thread(command, this.threadName);
                thread.setPriority(10);
                return thread;
            }
        }
    }

    public NamedThreadFactory(String threadName, int kind) {
        this.kind = kind;
        this.threadName = threadName;
    }
}
