/*
 * Intercepts each request on an OkHttp chain. It refuses to proceed when the device is
 * unreachable, replaces the User-Agent header, and for paths that pass shouldLogRequest it logs
 * the request as a curl command inside a paw: URI. It then times chain.proceed and logs 2xx and
 * 3xx results with their size and duration. For any other status it reads the whole body, logs it
 * together with the request body, and throws it as an IOException, so callers never receive a
 * Response outside the 200–399 range. bodyToString and escapeForCommandLine only help build these
 * log lines.
 */
package com.allalin.articlelibrary.kits.http

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Keeps only the application context, not the Context passed in, so the interceptor does not hold
 * on to an Activity.
 */
class TWXHttpLogger(context: Context) : Interceptor {
    private val appContext: Context = context.applicationContext

    override fun intercept(chain: Interceptor.Chain): Response {
        // Fails before the chain proceeds. The caller sees this IOException the same way as any
        // other network failure.
        if (!TWXHttpKit.isReachable(appContext)) {
            throw IOException(appContext.resources.getString(R.string.error_no_network_connection))
        }
        var request = chain.request()
        val requestBuilder = request.newBuilder()
        // addHeader appends, so without this removal a User-Agent set by the caller would stay
        // next to the new one.
        requestBuilder.removeHeader("User-Agent")
        // The value has the form com.allalin.articlelibrary/<twixlVersion> twixl/<appVersion>
        // android/<SDK_INT>, for example ending in android/33.
        requestBuilder.addHeader("User-Agent", "com.allalin.articlelibrary/" + TWXReaderSettings.twixlVersion() + " twixl/" + TWXReaderSettings.appVersion(appContext) + " android/" + Build.VERSION.SDK_INT)
        // This rebuilt request is both logged and proceeded with, so the log shows the replaced
        // header.
        request = requestBuilder.build()
        val method = request.method()
        val httpMethod = method.uppercase(Locale.getDefault())
        val requestUrl = request.url().toString()
        if (shouldLogRequest(request)) {
            // Log the request as a cURL command wrapped in a Paw import link
            val cUrlArgs = ArrayList<String?>()
            cUrlArgs.add("curl")
            cUrlArgs.add("-X")
            cUrlArgs.add(escapeForCommandLine(httpMethod))
            cUrlArgs.add(escapeForCommandLine(requestUrl))
            // GET requests are logged as method and URL only. Other methods also get every header
            // and the body.
            if (!httpMethod.equals("GET", ignoreCase = true)) {
                val headers = request.headers().toMultimap()
                for ((key, value) in headers) {
                    val headerValue = StringBuilder()
                    for (v in value) {
                        headerValue.append(v)
                    }
                    cUrlArgs.add(escapeForCommandLine("-H"))
                    cUrlArgs.add(escapeForCommandLine("$key:$headerValue"))
                }
                // This default Content-Type goes only into the logged command, never into the real
                // request.
                if (request.header("Content-Type") == null) {
                    cUrlArgs.add(escapeForCommandLine("-H"))
                    cUrlArgs.add(escapeForCommandLine("Content-Type: application/x-www-form-urlencoded; charset=utf-8"))
                }
                cUrlArgs.add(escapeForCommandLine("-d"))
                cUrlArgs.add(escapeForCommandLine(bodyToString(request)))
            }
            val cUrl = TextUtils.join(" ", cUrlArgs)
            // appendQueryParameter percent-encodes the command, so the whole command travels as
            // one query value in the text parameter.
            val pawUri = Uri.Builder()
                    .scheme("paw")
                    .authority("new.document")
                    .appendPath("open")
                    .appendQueryParameter("text", cUrl)
                    .appendQueryParameter("importer", "com.luckymarmot.PawExtensions.cURLImporter")
                    .build()
            // Two endpoints are kept out of the request log by URL suffix, compared in lower case.
            // Their responses are still logged below.
            if (!requestUrl.lowercase(Locale.getDefault()).endsWith("/reader/3/analytics-submit") && !requestUrl.lowercase(Locale.getDefault()).endsWith("/reader/3/report-a-problem")) {
                TWXLogger.info("\uD83D\uDC3E " + pawUri.toString())
            }
        }
        // nanoTime is monotonic, so changes to the wall clock do not affect the duration. For
        // example, 1,250,000,000 ns becomes 1250 ms.
        val requestStartTime = System.nanoTime()
        val response = chain.proceed(request)
        val timeSpent = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - requestStartTime)
        val responseCode = response.code()
        val responseBody = response.body()!!
        // contentLength is -1 when the length is unknown, and that value is passed to
        // formattedFileSize unchanged.
        val sizeOfResponse = TWXFileKit.formattedFileSize(responseBody.contentLength())
        // Only 2xx and 3xx fall through to the return. Every other code, including 1xx, takes the
        // else branch.
        when (responseCode) {
            in 200..299 -> {
                if (shouldLogRequest(request)) {
                    TWXLogger.info("✅ " + httpMethod + " " + requestUrl + " > " + responseCode + ", " + sizeOfResponse + " [" + timeSpent + "ms]")
                }
            }
            in 300..399 -> {
                if (shouldLogRequest(request)) {
                    TWXLogger.info("⚠️ " + httpMethod + " " + requestUrl + " > " + responseCode + ", " + sizeOfResponse + " [" + timeSpent + "ms]")
                }
            }
            else -> {
                val responseBody1 = response.body()!!
                // string() reads the whole body into memory and consumes it. This is acceptable
                // because the response is never returned from this branch. Errors are logged even
                // for paths that shouldLogRequest excludes.
                val content = responseBody1.string()
                // Newlines are replaced with -- so that the body stays on one log line.
                TWXLogger.info("\uD83D\uDCA5 " + httpMethod + " " + requestUrl + " > " + responseCode + ", " + sizeOfResponse + " [" + timeSpent + "ms] (" + content.replace("\n", "--") + ")")
                if (request.body() != null) {
                    TWXLogger.info("\uD83D\uDCA5 REQUEST BODY:" + bodyToString(request).replace("\n", "--"))
                }
                // The error body text becomes the exception message that callers see.
                throw IOException(content)

            }

        }

        return response
    }

    companion object {
        /**
         * Copies the request and writes its body into an in-memory buffer, read back as UTF-8. A
         * failed write returns a fixed text instead of throwing.
         */
        private fun bodyToString(request: Request): String {
            return try {
                // A request with no body writes nothing, so an empty string is returned.
                val copy: Request = request.newBuilder().build()
                val buffer = Buffer()
                copy.body()?.writeTo(buffer)
                buffer.readUtf8()
            } catch (e: IOException) {
                "did not work"
            }
        }

        /**
         * Wraps the argument in double quotes when it contains a quote, @, & or space, and doubles
         * any inner quotes. For example, a b"c becomes "a b""c". Null is returned as null.
         */
        private fun escapeForCommandLine(aArgument: String?): String? {
            if (aArgument == null) {
                return aArgument
            }
            var output = aArgument
            if (aArgument.contains("\"")
                    || aArgument.contains("@")
                    || aArgument.contains("&")
                    || aArgument.contains(" ")) {
                output = "\"" + output.replace("\"".toRegex(), "\"\"") + "\""
            }
            return output
        }
    }

    /**
     * Requests whose encoded path starts with /reader/3/download or /twixl-platform get no curl
     * log and no success or redirect log line.
     */
    private fun shouldLogRequest(request: Request): Boolean {
        val path = request.url().encodedPath()
        return !path.startsWith("/reader/3/download") && !path.startsWith("/twixl-platform")
    }
}
