package app.bridge

import java.util.concurrent.Executor

/** Runs each command on the calling thread. */
enum class ImmediateExecutor : Executor {
    INSTANCE;

    override fun execute(command: Runnable) {
        command.run()
    }
}
