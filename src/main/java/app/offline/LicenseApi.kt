/*
 * Wraps an OkHttpClient for JSON calls against a base URL. newRequest builds the URL and headers,
 * and getJson and postJson then run send on the IO dispatcher. Any status outside 200..299 becomes
 * a LicenseException from buildException, and send turns an IOException into code 0 with the error
 * code "network". The base URL and token are read through lambdas on each call, so a change to
 * either applies to the next request.
 */
package app.offline

import app.network.LanguageProvider
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class LicenseApi(
    private val baseUrl: () -> String,
    private val tokenProvider: () -> String?,
    private val http: OkHttpClient,
) {
    /**
     * The path is appended as is after trailing slashes are trimmed from the base, so it needs its
     * own leading slash: base "a/" and path "/x" give "a/x".
     */
    fun newRequest(path: String, authed: Boolean): Request.Builder {
        val request = Request.Builder()
            .url(baseUrl().trimEnd('/') + path)
            .header("X-Ezen-UI-Language", LanguageProvider.defaultDispatcher())
        if (authed) {
            // The Authorization header is added only when a token exists and is not blank.
            // Otherwise the request goes out without it, even when authed is true.
            tokenProvider()?.takeIf { it.isNotBlank() }?.let { token ->
                request.header("Authorization", "Bearer $token")
            }
        }
        return request
    }

    @Throws(LicenseException::class)
    suspend fun getJson(path: String, authed: Boolean): JSONObject {
        val request = newRequest(path, authed)
            .method("GET", null)
            .build()

        val response = withContext(Dispatchers.IO) { send(request) }
        // getJson passes no error code, so unlike postJson it drops any X-Ezen-Code header on
        // failure.
        if (response.code !in 200..299) {
            throw buildException(response.code, response.json, null)
        }
        return response.json
    }

    /**
     * Always built with authed true, so the bearer token goes along whenever one is available.
     */
    suspend fun postJson(path: String, body: JSONObject): JSONObject {
        val request = newRequest(path, true)
            .method("POST", body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        val response = withContext(Dispatchers.IO) { send(request) }
        if (response.code !in 200..299) {
            throw buildException(response.code, response.json, response.headers["X-Ezen-Code"])
        }
        return response.json
    }

    /**
     * Sends [request]: the status, the body as JSON (an empty object when it is not JSON) and the
     * headers, with the code header under one spelling. A transport failure is a "network" error.
     */
    private fun send(request: Request): Reply = try {
        http.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // A body that does not parse as a JSON object, including an empty body, becomes an
            // empty object, so callers never get a parse error.
            val json = runCatching { JSONObject(text) }.getOrNull() ?: JSONObject()
            val headers = LinkedHashMap<String, String>()
            // HTTP header names ignore case, so X-Ezen-Code in any casing is stored under one
            // spelling for postJson's lookup. For repeated names, the last value wins.
            for ((name, value) in response.headers) headers[if (name.equals("X-Ezen-Code", true)) "X-Ezen-Code" else name] = value
            Reply(response.code, json, headers)
        }
    } catch (e: IOException) {
        // Code 0 with error code "network" marks a transport failure, and buildException then
        // picks the code-0 connection text.
        throw buildException(0, JSONObject(), "network")
    }

    companion object {
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

        /**
         * The message prefers the body's detail, then its message, and falls back to a fixed text
         * by status only when both are blank. For example, a 503 with an empty body gets the
         * 500..599 text, and an unlisted 400 gets the else text.
         */
        fun buildException(code: Int, response: JSONObject, errorCode: String?): LicenseException {
            val serverMessage = response.optString("detail").ifBlank { response.optString("message") }
            val message = serverMessage.ifBlank {
                when (code) {
                    0 -> "网络连接失败,请检查网络后重试"
                    401 -> "登录已失效,请重新登录"
                    402 -> "额度不足"
                    403 -> "该平台暂未开放离线能力"
                    404 -> "内容不存在"
                    409 -> "设备绑定状态冲突"
                    410 -> "授权已失效"
                    429 -> "操作过于频繁,请稍后再试"
                    in 500..599 -> "服务器繁忙,请稍后重试"
                    else -> "服务暂时不可用,请稍后再试"
                }
            }
            return LicenseException(errorCode, code, message)
        }
    }
}
