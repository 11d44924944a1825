/*
 * Coroutine body for a conditional GET that returns a Triple of status code, body bytes and header
 * map. The request comes from buildRequest(path, false) and runs on ApiClient.longTimeoutClient,
 * with an If-None-Match header added from the captured ETag. A 304 yields an empty byte array,
 * other 2xx codes yield the body, and non-2xx codes become toApiError.
 */
package app.network;

import app.translate.ui.TranslateScreens;
import app.ui.AppUiKt;

import C2.Triple;
import C2.Unit;

import D0.HttpRequestBuilder;

import D2.CollectionUtils;

import H2.Continuation;

import J2.SuspendLambda;

import R2.Function2;

import Z2.StringUtils;

import coroutine.CoroutineScope;

import java.io.IOException;

import r3.Headers;
import r3.OkHttpClient;
import r3.Response;
import r3.ResponseBody;

import u2.HttpRequest;

import v3.RealCall;

public final class FetchWithEtag extends SuspendLambda implements Function2 {
    public final ApiClient this$0;
    public final String $path;
    public final String $etag;

    public FetchWithEtag(ApiClient apiClient, String path, String etag, Continuation continuation) {
        super(2, continuation);
        this.this$0 = apiClient;
        this.$path = path;
        this.$etag = etag;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new FetchWithEtag(this.this$0, this.$path, this.$etag, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FetchWithEtag) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            TranslateScreens.throwIfFailure(result);
            ApiClient apiClient = this.this$0;
            ApiClient.throwIfOffline(apiClient);
            HttpRequestBuilder httpRequestBuilder = apiClient.buildRequest(this.$path, false);
            String etag = this.$etag;
            // A null or blank ETag sends no If-None-Match header, which makes the request
            // unconditional.
            if (etag != null && !StringUtils.isBlank(etag)) {
                httpRequestBuilder.header("If-None-Match", etag);
            }
            try {
                OkHttpClient client = apiClient.longTimeoutClient;
                httpRequestBuilder.method("GET", null);
                HttpRequest request = httpRequestBuilder.build();
                Response response = new RealCall(client, request, false).execute();
                Headers headers = response.headers;
                int code = response.code;
                Triple triple;
                try {
                    // 304 is handled first because it falls outside 200..299 and would otherwise
                    // be treated as an error; its body is never read.
                    if (code == 304) {
                        triple = new Triple(new Integer(304), new byte[0], CollectionUtils.headersToMap(headers));
                    } else {
                        boolean success = 200 <= code && code < 300;
                        ResponseBody responseBody = response.body;
                        if (!success) {
                            throw ApiClient.toApiError(apiClient, code, responseBody != null ? responseBody.string() : null);
                        }
                        // A 2xx without a body still succeeds with an empty array, unlike
                        // FetchBytes, which rejects it.
                        triple = new Triple(new Integer(code), responseBody != null ? responseBody.bytes() : new byte[0], CollectionUtils.headersToMap(headers));
                    }
                } catch (Throwable throwable) {
                    // Closes the response with the failure attached, then rethrows it.
                    AppUiKt.closeWithSuppressed(response, throwable);
                    throw throwable;
                }
                AppUiKt.closeWithSuppressed(response, null);
                return triple;
            } catch (IOException e) {
                throw new ApiException(0, "网络连接失败,请检查网络后重试");
            }
        } catch (Throwable throwable) {
            // Non-IO throwables pass through unwrapped via sneakyThrow.
            throw sneakyThrow(throwable);
        }
    }

    /** 受检异常不经包装直接抛出。 */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
