/*
 * Performs one HTTP exchange as a coroutine body. invoke builds a fresh instance through create
 * and runs invokeSuspend, which collects the status, body text and headers, closes the response,
 * parses the body as JSON and then either returns an HttpReply or throws. No step returns
 * COROUTINE_SUSPENDED, so each run finishes in one pass.
 */
package app.offline;

import app.functional.BinaryFunction;
import app.net.HttpRequest;
import app.net.HttpResponse;
import app.translate.ui.TranslateScreens;
import app.ui.AppUiKt;
import coroutine.ContextProvider;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Executes {@code request} with the client's HTTP stack and returns the status, the JSON body
 * and the response headers together. Non-2xx replies are thrown as errors built by
 * {@link LicenseApi}, I/O failures as a network error.
 */
public final class SendRequestCoroutine extends SuspendLambda implements BinaryFunction {
    public final HttpRequest request;
    public final LicenseApi client;
    public Object scope;

    public SendRequestCoroutine(LicenseApi client, HttpRequest request, Continuation continuation) {
        super(2, continuation);
        this.client = client;
        this.request = request;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        SendRequestCoroutine create = new SendRequestCoroutine(client, request, continuation);
        // invokeSuspend later casts this scope object to ContextProvider.
        create.scope = obj;
        return create;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SendRequestCoroutine) create((ContextProvider) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        TranslateScreens.throwIfFailure(obj);
        ContextProvider contextProvider = (ContextProvider) scope;
        try {
            int code;
            String json;
            Map headers;
            // Lets the IOException handler below apply to calls that throw it undeclared.
            if (false) {
                throw (IOException) null;
            }
            HttpResponse response = new v3.i_2(client.http, request, false).f();
            try {
                code = response.code;
                r3.v_2 body = response.body;
                // A missing body, or a null read from it, becomes an empty string so parsing
                // always has input.
                json = body != null ? body.f() : null;
                if (json == null) {
                    json = "";
                }
                r3.l_2 responseHeaders = response.headers;
                // Headers keep server order; when a name repeats, the later put replaces the
                // earlier value, so only its last value survives.
                headers = new LinkedHashMap();
                int size = responseHeaders.size();
                for (int i = 0; i < size; i++) {
                    String name = responseHeaders.c(i);
                    // The code header is stored under one spelling, whatever case the server sent.
                    if (Z2.t_2.h0(name, "X-Ezen-Code", true)) {
                        name = "X-Ezen-Code";
                    }
                    headers.put(name, responseHeaders.i(i));
                }
            } catch (Throwable th) {
                // On any read failure, the response and the original error go to
                // closeWithSuppressed before the error is rethrown; the success path makes the
                // same call with null.
                Throwable original = th;
                try {
                    throw original;
                } catch (Throwable rethrown) {
                    AppUiKt.closeWithSuppressed(response, original);
                    throw rethrown;
                }
            }
            AppUiKt.closeWithSuppressed(response, null);
            int status = code;
            Object failure;
            // When parsing throws, for example on an empty body, and toFailure yields a
            // Result.Failure, an empty JSONObject is used, so an unparsable body alone does not
            // fail the call.
            try {
                failure = new JSONObject(json);
            } catch (Throwable parseError) {
                failure = TranslateScreens.toFailure(parseError);
            }
            JSONObject emptyJson = new JSONObject();
            JSONObject responseJson = (JSONObject) ((failure instanceof Result.Failure) ? emptyJson : failure);
            HttpReply httpReply = new HttpReply(status, responseJson, headers);
            // Only statuses 200 to 299 succeed, for example 204; 199 or 401 go to buildException
            // with the body and the code header.
            if (200 <= status && status < 300) {
                return httpReply;
            }
            throw LicenseApi.buildException(status, responseJson, (String) headers.get("X-Ezen-Code"));
        } catch (IOException e) {
            // I/O errors become a LicenseException built from "network", 0 and a fixed message.
            throw rethrow(new LicenseException("network", 0, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5"));
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * Throws its argument unchecked through an inferred type parameter; the RuntimeException
     * return type only lets callers write throw rethrow(...), and it never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
