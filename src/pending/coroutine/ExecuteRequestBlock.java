/*
 * Chooses MAIN once, during class initialization: it is PostJsonContinuation.INSTANCE unless the
 * kotlinx.coroutines.main.delay property parses as true and MainDispatcherLoader.dispatcher is an
 * ApiException, in which case that dispatcher is used.
 */
package coroutine;

import dispatcher.MainDispatcher;
import scheduler.SchedulerDispatcher;
import util.list.MainDispatcherLoader;
import util.list.SystemProps;

public abstract class ExecuteRequestBlock {

    public static final ApiException MAIN;

    static {
        int propsValue = SystemProps.value;

        String mainDelay = null;
        // A SecurityException leaves mainDelay null, which picks the fallback exactly as an unset
        // property does.
        try {
            mainDelay = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException ignored) {
        }

        ApiException selected;
        // the main dispatcher is used only when the property opts in and it is of the required type
        if (mainDelay != null ? !Boolean.parseBoolean(mainDelay) : true) {
            selected = PostJsonContinuation.INSTANCE;
        } else {
            SchedulerDispatcher defaultScheduler = DispatcherRegistry.defaultScheduler;
            MainDispatcher mainDispatcher = MainDispatcherLoader.dispatcher;
            MainDispatcher immediate = mainDispatcher.immediate;
            // For example, a property value of "TRUE" parses as true, but a dispatcher that is not
            // an ApiException still yields the fallback.
            selected = !(mainDispatcher instanceof ApiException) ? PostJsonContinuation.INSTANCE : (ApiException) mainDispatcher;
        }
        MAIN = selected;
    }
}
