/*
 * Sends HTTP calls to a backend whose base URL, bearer token and offline flag are read from
 * provider lambdas each time a request is built or sent. buildRequest joins the base URL and path,
 * adds the language header and, optionally, the token. The request then goes through execute,
 * executeJson or one of the byte helpers. Each of these runs on Dispatchers.IO, first refuses to
 * run in offline mode, and maps transport failures to ApiException code 0. Non-2xx replies go
 * through toApiError, which fires onUnauthorized for 401. putBytes returns the status code to its
 * caller instead of throwing.
 */
package app.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

class ApiClient(
    private val baseUrlProvider: () -> String,
    private val tokenProvider: () -> String?,
    private val onUnauthorized: () -> Unit,
    private val offlineModeProvider: () -> Boolean,
) {
    companion object {
        val JSON_MEDIA_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()
        val OCTET_STREAM_MEDIA_TYPE: MediaType = "application/octet-stream".toMediaType()
    }

    /**
     * Uses a 15 s connect timeout and 30 s read and write timeouts, with LoggingInterceptor
     * attached; fetchWithEtag is the only method here that sends through longTimeoutClient
     * instead.
     */
    val client: OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
            .newBuilder()
            .addInterceptor(LoggingInterceptor())
            .build()

    /** Extended read/call timeout (3 min). */
    val longTimeoutClient: OkHttpClient =
        client.newBuilder()
            .readTimeout(180, TimeUnit.SECONDS)
            .callTimeout(180, TimeUnit.SECONDS)
            .build()

    /**
     * Called before any network work, so offline mode fails with the same code 0 that transport
     * failures use.
     */
    private fun throwIfOffline() {
        if (offlineModeProvider()) throw ApiException(0, "单机模式已开启,联网功能不可用")
    }

    /**
     * Picks the message in two stages: a non-blank string field from the body, else a fixed text
     * for the status.
     */
    private fun toApiError(code: Int, body: String?): ApiException {
        // Fires on every 401 routed here, whatever the body says.
        if (code == 401) {
            onUnauthorized()
        }
        // A 404 with body {"detail":"gone"} gives "gone". A non-string or blank detail falls
        // through to message. If neither field is usable, the 404 text from the table is used.
        val msg = when {
            !body.isNullOrBlank() -> {
                try {
                    // The error text is taken from a string "detail" or "message" field
                    val map = JSONObject(body)
                    (map.opt("detail") as? String)?.takeIf { it.isNotBlank() }
                        ?: (map.opt("message") as? String)?.takeIf { it.isNotBlank() }
                } catch (_: Throwable) {
                    // A body that is not a JSON object is not an error here; the status table is
                    // used.
                    null
                }
            }

            else -> null
        } ?: when (code) {
            // Code 0 is the value this class uses for transport failures.
            0 -> "网络连接失败,请检查网络后重试"
            401 -> "登录已失效,请重新登录"
            402 -> "额度不足"
            403 -> "没有权限"
            404 -> "内容不存在"
            413 -> "内容过大"
            429 -> "操作过于频繁,请稍后再试"
            in 500..599 -> "服务器繁忙,请稍后重试"
            400, 422 -> "请检查填写的内容后重试"
            else -> "服务暂时不可用,请稍后再试"
        }
        return ApiException(code, msg)
    }

    /**
     * Adds the Bearer token header when [withAuth] is true.
     */
    private fun Request.Builder.applyAuth(withAuth: Boolean): Request.Builder {
        if (withAuth) {
            // A null or blank token sends no Authorization header, so the request goes out without
            // authentication rather than failing.
            tokenProvider()?.takeIf { it.isNotBlank() }?.let { token ->
                header("Authorization", "Bearer $token")
            }
        }
        return this
    }

    fun buildRequest(path: String, withAuth: Boolean = true): Request.Builder {
        // No slash is inserted, so path should start with "/": base "host/api/" and path "/user"
        // give "host/api/user".
        val base = baseUrlProvider().trimEnd('/')
        val url = base + path
        // Every built request carries the language header, with or without auth.
        val builder = Request
            .Builder()
            .url(url)
            .header("X-Ezen-UI-Language", LanguageProvider.defaultDispatcher())
        return builder.applyAuth(withAuth)
    }

    /**
     * Returns the raw body text, or "" when there is none.
     */
    suspend fun execute(request: Request): String = withContext(Dispatchers.IO) {
        throwIfOffline()
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            // The null body makes the code-0 text come from the status table.
            throw toApiError(0, null)
        }
        // use closes the response once the body has been read.
        response.use {
            val body = it.body?.string()
            if (!it.isSuccessful) throw toApiError(it.code, body)
            body.orEmpty()
        }
    }

    /**
     * Sends [request] and parses the reply as a JSON object; a blank 2xx body gives an empty
     * object. Transport failures become code 0, like [execute].
     */
    suspend fun executeJson(request: Request): JSONObject = withContext(Dispatchers.IO) {
        throwIfOffline()
        val (code, text) = try {
            // The body is read inside the try, so a failure while reading it also becomes code 0.
            client.newCall(request).execute().use { it.code to it.body?.string().orEmpty() }
        } catch (e: IOException) {
            throw ApiException(0, "网络连接失败,请检查网络后重试")
        }
        // The status is checked after the response is closed, with the body already read.
        if (code !in 200..299) throw toApiError(code, text)
        // A 204 or any blank 2xx body yields an empty object, not an error.
        if (text.isBlank()) return@withContext JSONObject()
        try {
            JSONObject(text)
        } catch (e: Exception) {
            // Unparseable 2xx content keeps its real status code in the exception.
            throw ApiException(code, "服务器返回格式异常")
        }
    }

    suspend fun get(path: String, withAuth: Boolean = true): JSONObject =
        executeJson(buildRequest(path, withAuth).get().build())

    /**
     * authenticated plays the same role as withAuth in the other helpers.
     */
    suspend fun post(path: String, body: JSONObject, authenticated: Boolean = true): JSONObject =
        executeJson(buildRequest(path, authenticated).post(body.toString().toRequestBody(JSON_MEDIA_TYPE)).build())

    /**
     * Downloads [path] on the long-timeout client, sending If-None-Match for a non-blank [etag].
     * Returns the code, the body (empty for a 304) and the headers with lowercase names.
     */
    suspend fun fetchWithEtag(path: String, etag: String?): Triple<Int, ByteArray, Map<String, String>> =
        withContext(Dispatchers.IO) {
            throwIfOffline()
            // No token is sent for these downloads.
            val builder = buildRequest(path, false)
            if (!etag.isNullOrBlank()) builder.header("If-None-Match", etag)
            try {
                longTimeoutClient.newCall(builder.get().build()).execute().use { response ->
                    val headers = response.headers.associate { (name, value) -> name.lowercase() to value }
                    when {
                        // A 304 is checked first because it is not a 2xx code and would otherwise
                        // reach toApiError.
                        response.code == 304 -> Triple(304, ByteArray(0), headers)
                        !response.isSuccessful -> throw toApiError(response.code, response.body?.string())
                        // A 2xx reply with no body gives an empty array.
                        else -> Triple(response.code, response.body?.bytes() ?: ByteArray(0), headers)
                    }
                }
            } catch (e: ApiException) {
                throw e
            } catch (e: IOException) {
                throw ApiException(0, "网络连接失败,请检查网络后重试")
            }
        }

    /** Downloads [path] with the session; a 2xx reply must have a body. Returns it with the headers (lowercase names). */
    suspend fun fetchBytes(path: String): Pair<ByteArray, Map<String, String>> = withContext(Dispatchers.IO) {
        throwIfOffline()
        // Uses the normal-timeout client with the token attached.
        client.newCall(buildRequest(path, true).get().build()).execute().use { response ->
            if (!response.isSuccessful) throw toApiError(response.code, response.body?.string())
            val body = response.body ?: throw ApiException(response.code, "服务器返回空内容")
            body.bytes() to response.headers.associate { (name, value) -> name.lowercase() to value }
        }
    }

    /**
     * PUTs [body] as octet-stream with [headers]. Returns the HTTP code with the reply parsed as
     * JSON (an empty object when it is not); callers check the code themselves. A 401 still fires
     * onUnauthorized.
     */
    suspend fun putBytes(path: String, headers: Map<String, String>, body: ByteArray): Pair<Int, JSONObject> =
        withContext(Dispatchers.IO) {
            throwIfOffline()
            val builder = buildRequest(path, true)
            // header() replaces existing values, so a caller-supplied Authorization overrides the
            // token set by buildRequest.
            for ((name, value) in headers) builder.header(name, value)
            val (code, text) = try {
                client.newCall(builder.put(body.toRequestBody(OCTET_STREAM_MEDIA_TYPE)).build()).execute()
                    .use { it.code to it.body?.string().orEmpty() }
            } catch (e: IOException) {
                throw ApiException(0, "网络连接失败,请检查网络后重试")
            }
            // Non-2xx codes are not thrown; only the 401 callback runs here.
            if (code == 401) onUnauthorized()
            // A blank or non-JSON reply becomes an empty object.
            code to (runCatching { JSONObject(text) }.getOrNull() ?: JSONObject())
        }

    /**
     * Returns the raw body string; parsing is left to the caller.
     */
    suspend fun getJson(path: String, withAuth: Boolean = true): String {
        val req = buildRequest(path, withAuth).get().build()
        return execute(req)
    }

    suspend fun postJson(path: String, json: JSONObject, withAuth: Boolean = true): String {
        val req = buildRequest(path, withAuth)
            .post(json.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return execute(req)
    }

    /**
     * Same flow as postJson, with PATCH as the method.
     */
    suspend fun patchJson(path: String, json: JSONObject, withAuth: Boolean = true): String {
        val req = buildRequest(path, withAuth)
            .patch(json.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return execute(req)
    }
}
