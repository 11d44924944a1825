/*
 * Coroutine body that GETs a path through ApiClient.client and returns a Pair of the response body
 * bytes and a header map. create copies the captured client and path into a fresh instance, invoke
 * runs that instance with Unit, and invokeSuspend does the work in one pass with no suspension
 * points. Transport IOExceptions are not caught here and propagate as they are.
 */
package app.network;

import app.translate.ui.TranslateScreens;
import app.ui.AppUiKt;

import C2.Pair;
import C2.Unit;

import D0.HttpRequestBuilder;

import D2.CollectionUtils;

import H2.Continuation;

import J2.SuspendLambda;

import R2.Function2;

import coroutine.CoroutineScope;

import r3.OkHttpClient;
import r3.Response;
import r3.ResponseBody;

import u2.HttpRequest;

import v3.RealCall;

public final class FetchBytes extends SuspendLambda implements Function2 {
    public final ApiClient this$0;
    public final String $path;

    public FetchBytes(ApiClient apiClient, String path, Continuation continuation) {
        super(2, continuation);
        this.this$0 = apiClient;
        this.$path = path;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new FetchBytes(this.this$0, this.$path, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FetchBytes) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            TranslateScreens.throwIfFailure(result);
            ApiClient apiClient = this.this$0;
            // Checked before the request is built, so no call is made when it throws.
            ApiClient.throwIfOffline(apiClient);
            HttpRequestBuilder httpRequestBuilder = apiClient.buildRequest(this.$path, true);
            httpRequestBuilder.method("GET", null);
            HttpRequest request = httpRequestBuilder.build();
            OkHttpClient client = apiClient.client;
            Response response = new RealCall(client, request, false).execute();
            Pair pair;
            try {
                int code = response.code;
                // Only 200..299 counts as success; a 304 or a 404 goes to toApiError with the body
                // text.
                boolean success = 200 <= code && code < 300;
                ResponseBody responseBody = response.body;
                if (!success) {
                    throw ApiClient.toApiError(apiClient, code, responseBody != null ? responseBody.string() : null);
                }
                // A 2xx without a body, for example a 204, is rejected with that status code.
                if (responseBody == null) {
                    throw new ApiException(code, "服务器返回空内容");
                }
                pair = new Pair(responseBody.bytes(), CollectionUtils.headersToMap(response.headers));
            } catch (Throwable throwable) {
                // The response is closed on every path; on failure the throwable is passed along
                // before it is rethrown.
                AppUiKt.closeWithSuppressed(response, throwable);
                throw throwable;
            }
            AppUiKt.closeWithSuppressed(response, null);
            return pair;
        } catch (Throwable throwable) {
            // Rethrows checked exceptions unwrapped, since invokeSuspend declares none.
            throw sneakyThrow(throwable);
        }
    }

    /** 受检异常不经包装直接抛出。 */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
