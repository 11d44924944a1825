/*
 * Coroutine body that PUTs raw bytes to a path and returns a Pair of the HTTP status code and a
 * JSONObject. The request starts from buildRequest(path, true), receives each caller header, and
 * carries the body with ApiClient.OCTET_STREAM_MEDIA_TYPE on ApiClient.client. Unlike GetJson, it
 * does not reject non-2xx codes, so callers receive the code and decide.
 */
package app.network;

import app.translate.ui.TranslateScreens;
import app.ui.AppUiKt;

import C2.Pair;
import C2.Unit;

import D0.HttpRequestBuilder;

import F0.ByteArrayRequestBody;

import H2.Continuation;

import J2.SuspendLambda;

import R2.Function2;

import coroutine.CoroutineScope;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

import r3.MediaType;
import r3.OkHttpClient;
import r3.Response;
import r3.ResponseBody;

import u2.HttpRequest;

import v3.RealCall;

public final class PutJson extends SuspendLambda implements Function2 {
    public Object L$0;
    public final ApiClient this$0;
    public final String $path;
    public final Object $headers;
    public final byte[] $body;

    public PutJson(ApiClient apiClient, String path, Map headers, byte[] body, Continuation continuation) {
        super(2, continuation);
        this.this$0 = apiClient;
        this.$path = path;
        this.$headers = headers;
        this.$body = body;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        PutJson putJson = new PutJson(this.this$0, this.$path, (Map) this.$headers, this.$body, completion);
        putJson.L$0 = value;
        return putJson;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PutJson) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            TranslateScreens.throwIfFailure(result);
            CoroutineScope scope = (CoroutineScope) this.L$0;
            ApiClient apiClient = this.this$0;
            ApiClient.throwIfOffline(apiClient);
            HttpRequestBuilder httpRequestBuilder = apiClient.buildRequest(this.$path, true);
            // Caller headers are applied after buildRequest, in the map's iteration order.
            for (Map.Entry<String, String> entry : ((Map<String, String>) this.$headers).entrySet()) {
                httpRequestBuilder.header(entry.getKey(), entry.getValue());
            }
            int iCode;
            String strX;
            try {
                OkHttpClient client = apiClient.client;
                byte[] body = this.$body;
                ApiClient.getCompanion();
                MediaType mediaType = ApiClient.OCTET_STREAM_MEDIA_TYPE;
                // The full array length is used as the body length.
                int length = body.length;
                s3.b_2.c(body.length, 0, length);
                httpRequestBuilder.method("PUT", new ByteArrayRequestBody(mediaType, length, body, 0));
                HttpRequest request = httpRequestBuilder.build();
                Response response = new RealCall(client, request, false).execute();
                try {
                    iCode = response.code;
                    ResponseBody responseBody = response.body;
                    strX = responseBody != null ? responseBody.string() : null;
                    // A missing body becomes empty text, which then fails JSON parsing below.
                    if (strX == null) {
                        strX = "";
                    }
                } catch (Throwable th) {
                    AppUiKt.closeWithSuppressed(response, th);
                    throw th;
                }
                AppUiKt.closeWithSuppressed(response, null);
            } catch (IOException e) {
                // Only I/O from execute and body reading is mapped to ApiException code 0.
                throw new ApiException(0, "网络连接失败,请检查网络后重试");
            }
            // A 401 fires the onUnauthorized callback but does not stop the call; the Pair with
            // 401 is still returned.
            if (iCode == 401) {
                apiClient.onUnauthorized.invoke();
            }
            Integer code = new Integer(iCode);
            Object parsed;
            try {
                // Non-JSON text, for example an HTML error page, is captured through toFailure
                // instead of throwing.
                parsed = new JSONObject(strX);
            } catch (Throwable th) {
                parsed = TranslateScreens.toFailure(th);
            }
            JSONObject emptyObject = new JSONObject();
            // When parsed is a C2.n_2, the fresh empty JSONObject is returned in its place.
            Object json = parsed instanceof C2.n_2 ? emptyObject : parsed;
            return new Pair(code, json);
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
