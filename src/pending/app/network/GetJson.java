/*
 * Coroutine body that executes a prebuilt request on ApiClient.client and returns its 2xx body as
 * a JSONObject. The whole body is read as text and the response is closed before the status is
 * checked, so error bodies are available to toApiError. create stores the value it receives in
 * L$0, which invokeSuspend casts to CoroutineScope.
 */
package app.network;

import app.translate.ui.TranslateScreens;
import app.ui.AppUiKt;

import C2.Unit;

import H2.Continuation;

import J2.SuspendLambda;

import R2.Function2;

import Z2.StringUtils;

import coroutine.CoroutineScope;

import java.io.IOException;

import org.json.JSONObject;

import r3.OkHttpClient;
import r3.Response;
import r3.ResponseBody;

import u2.HttpRequest;

import v3.RealCall;

public final class GetJson extends SuspendLambda implements Function2 {
    public Object L$0;
    public final ApiClient this$0;
    public final HttpRequest $request;

    public GetJson(ApiClient apiClient, HttpRequest httpRequest, Continuation continuation) {
        super(2, continuation);
        this.this$0 = apiClient;
        this.$request = httpRequest;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        GetJson getJson = new GetJson(this.this$0, this.$request, completion);
        getJson.L$0 = value;
        return getJson;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((GetJson) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            TranslateScreens.throwIfFailure(result);
            CoroutineScope scope = (CoroutineScope) this.L$0;
            ApiClient apiClient = this.this$0;
            ApiClient.throwIfOffline(apiClient);
            int iCode;
            String strX;
            try {
                OkHttpClient client = apiClient.client;
                HttpRequest request = this.$request;
                Response response = new RealCall(client, request, false).execute();
                try {
                    iCode = response.code;
                    ResponseBody responseBody = response.body;
                    strX = responseBody != null ? responseBody.string() : null;
                    // A missing body is treated as empty text, so the checks below never see null.
                    if (strX == null) {
                        strX = "";
                    }
                } catch (Throwable th) {
                    AppUiKt.closeWithSuppressed(response, th);
                    throw th;
                }
                AppUiKt.closeWithSuppressed(response, null);
            } catch (IOException e) {
                // Only I/O from execute and body reading lands here and becomes ApiException code
                // 0; status errors are thrown later, outside this catch.
                throw new ApiException(0, "网络连接失败,请检查网络后重试");
            }
            // 200..299 counts as success; for example, a 404 goes to toApiError with the body
            // text.
            boolean z3 = 200 <= iCode && iCode < 300;
            if (!z3) {
                throw ApiClient.toApiError(apiClient, iCode, strX);
            }
            // A blank 2xx body, such as "" or "  ", yields an empty JSONObject without a parse
            // attempt.
            if (StringUtils.isBlank(strX)) {
                return new JSONObject();
            }
            Object parsed;
            try {
                // Parse errors are captured through toFailure rather than propagating from this
                // point.
                parsed = new JSONObject(strX);
            } catch (Throwable th) {
                parsed = TranslateScreens.toFailure(th);
            }
            if (C2.o_2.a(parsed) != null) {
                throw new ApiException(iCode, "服务器返回格式异常");
            }
            return parsed;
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
