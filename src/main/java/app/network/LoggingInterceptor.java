/*
 * OkHttp interceptor that reports each request's encoded path and status code to ApiErrorReporter,
 * for successful and failed responses alike. A transport IOException is reported as code 0 unless
 * the call was canceled, and is then rethrown unchanged.
 */
package app.network;

import app.support.ApiErrorReporter;
import app.support.RuntimeWatchdog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** 把每次请求的状态码(传输异常时为 0)报告给 {@link ApiErrorReporter}。 */
public final class LoggingInterceptor implements Interceptor {
    @Override public final Response intercept(Interceptor.Chain chain) {
        try {
            final String urlString = chain.request().url().encodedPath();
            try {
                Response res = chain.proceed(chain.request());
                RuntimeWatchdog watchdog = ApiErrorReporter.INSTANCE.getWatchdog();
                ApiErrorReporter.INSTANCE.reportHttpFailure(res.code(), urlString);
                return res;
            } catch (IOException e) {
                if (!chain.call().isCanceled()) {
                    ApiErrorReporter.INSTANCE.reportHttpFailure(0, urlString);
                }
                throw e;
            }
        } catch (Throwable throwable) {
            // sneakyThrow lets the checked IOException leave intercept, which declares no throws,
            // without wrapping it.
            throw sneakyThrow(throwable);
        }
    }

    /** 受检异常不经包装直接抛出。 */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
