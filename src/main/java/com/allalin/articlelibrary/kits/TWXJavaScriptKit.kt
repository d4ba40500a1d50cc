/*
 * Answers JavaScript requests from pages in a WebView by calling a page function with app data.
 * Each method takes the callback name from the request link's host and uses a fixed default name
 * when the host is empty. It drops the request when the host is not a plain or dotted identifier.
 * The call runs through evaluateJavascript inside an immediately invoked function, with no result
 * callback.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object TWXJavaScriptKit {

    // A link's host names the page's callback; anything but a (dotted) function name is not run as script.
    private val functionName = Regex("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")

    // sample >>>  <a href="javascript:twixlKioskOnGetEntitlementToken('');">Tap here to refresh entitlement</a><br/>
    // <button onclick="funcname">Tap here to refresh entitlement</button>
    @JvmStatic
    fun runGetEntitlementToken(uri: Uri, webView: WebView, entitlementToken: String) {
        val host = uri.host
        // An empty host skips this check and the default name is used. A host such as
        // "app.onToken" passes, while one holding a parenthesis or space returns without running
        // anything.
        if (!TextUtils.isEmpty(host) && !functionName.matches(host!!)) return
        webView.evaluateJavascript("(function() { " + (if (TextUtils.isEmpty(host)) "twixlKioskOnGetEntitlementToken" else host) + "('" + entitlementToken + "'); return false;})()", null)
    }

    @JvmStatic
    fun runGetCustomVars(ctx: Context?, uri: Uri, webView: WebView, project: TWXProject) {
        val host = uri.host
        if (!TextUtils.isEmpty(host) && !functionName.matches(host!!)) return
        val callback = if (TextUtils.isEmpty(host)) "twixlOnGetCustomVars" else host
        // ctx must be non-null, since a null context throws before any script runs; the project id
        // selects which stored vars are sent.
        val vars = TWXCustomVars.instance.all(ctx!!, project.id)
        // The map becomes a JSON object literal, so the callback gets an object argument rather
        // than a quoted string.
        val jsonObject = JSONObject(vars as Map<*, *>)
        webView.evaluateJavascript("(function() { " + callback + "(" + jsonObject.toString() + "); return false;})()", null)
    }

    @JvmStatic
    fun runGetDeviceInfo(uri: Uri, webView: WebView, deviceUUID: String, appVersion: String, appIdentifier: String, entitlementToken: String) {
        val host = uri.host
        if (!TextUtils.isEmpty(host) && !functionName.matches(host!!)) return
        // The four values are passed as quoted strings in this fixed order: UUID, app version, app
        // identifier, token.
        webView.evaluateJavascript("(function() { " + (if (TextUtils.isEmpty(host)) "twixlOnGetDeviceInfo" else host) + "('" + deviceUUID + "','" + appVersion + "','" + appIdentifier + "','" + entitlementToken + "'); return false;})()", null)
    }


}
