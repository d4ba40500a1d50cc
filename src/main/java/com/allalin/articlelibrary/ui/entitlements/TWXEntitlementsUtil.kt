/*
 * Builds the URL that opens the payment system for an action, using the project's entitlements
 * settings. The base URL takes the action either as a path segment or as a "do" query parameter.
 * Device, app, colour, time and platform parameters are then appended, with an optional extra
 * parameter and collection id. The short overload passes empty strings, so no extra parameter is
 * added.
 */
package com.allalin.articlelibrary.ui.entitlements

import android.content.Context
import android.text.TextUtils
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDateKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.categories.TWXString

object TWXEntitlementsUtil {
    /**
     * Gets the valid URL to use for a certain action with the payment system.
     * @param action     String Action.
     * @param context    Context Context.
     * @return String URL to use.
     */
    fun urlForAction(project: TWXProject, collection: TWXCollection?, action: String?, context: Context?): String {
        // Empty name and value make the check in the full overload false, so no extra parameter is
        // appended.
        return urlForAction(project, collection, action, "", "", context)
    }

    /**
     * Gets the valid URL to use for a certain action with the payment system.
     * @param action     String Action.
     * @param paramName  Optional parameter name to add to the URL.
     * @param paramValue Optional parameter value to add to the URL.
     * @param context    Context Context.
     * @return String URL to use.
     */
    @JvmStatic
    fun urlForAction(
        project: TWXProject,
        collection: TWXCollection?,
        action: String?,
        paramName: String?,
        paramValue: String?,
        context: Context?
    ): String {

        // The project must have entitlementsUrl and the three nav bar colours set; the !!
        // operators below throw NullPointerException otherwise.
        val entitlementsUrl = project.entitlementsUrl
        var entitlementsUrlStyle = project.entitlementsUrlStyle
        val navBarBackgroundColor = project.navBarBackgroundColor
        val navBarForegroundColor = project.navBarForegroundColor
        val navBarTintColor = project.navBarTintColor
        var urlString: String? = null

        // A null or empty style falls back to "query". Any value other than "path" also takes the
        // query branch.
        val style = if (TextUtils.isEmpty(entitlementsUrlStyle)) "query" else entitlementsUrlStyle

        entitlementsUrlStyle = style
        if (entitlementsUrlStyle == "path") {
            val authenticationUrlString: String = entitlementsUrl!!
            // The slash is added only if it is missing, so a base ending in "shop" or "shop/" both
            // give "shop/restore" for action "restore".
            val featuredUrl =
                if (authenticationUrlString.endsWith("/")) authenticationUrlString else "$authenticationUrlString/"
            urlString = "$featuredUrl$action"
        } else {
            val authenticationUrlString: String = entitlementsUrl!!
            // The action goes into a "do" parameter and must be non-null here.
            urlString = TWXString.addQueryParameter(authenticationUrlString, "do", action!!)
        }

        // The extra parameter is added only when both its name and value are non-empty.
        if (!TextUtils.isEmpty(paramName) && !TextUtils.isEmpty(paramValue)) {
            urlString = TWXString.addQueryParameter(urlString, paramName!!, paramValue!!)
        }

        // If getUUID returns null, the exception leaves this block before any of its three
        // parameters is added. uuid, app_id and app_version are then all left out.
        try {
            val uuid = TWXDeviceKit.getUUID(context!!)!!
            urlString = TWXString.addQueryParameter(urlString, "uuid", uuid)
            urlString = TWXString.addQueryParameter(urlString, "app_id", TWXReaderSettings.appIdentifier(context))
            urlString = TWXString.addQueryParameter(urlString, "app_version", TWXReaderSettings.appVersion(context))
        } catch (e: NullPointerException) {
            // No device id
            TWXLogger.error(e)
        }

        // urlString is non-null here because both style branches assign it.
        urlString = TWXString.addQueryParameter(urlString!!, "deviceModel", TWXDeviceKit.twxDeviceModel())
        // "color" carries the raw stored value, while navBarBackgroundColor below is passed
        // through parseCleanColor first.
        urlString = TWXString.addQueryParameter(urlString, "color", navBarBackgroundColor!!)
        urlString = TWXString.addQueryParameter(urlString, "twixl_version", TWXReaderSettings.twixlVersionAsInt().toString())
        urlString = TWXString.addQueryParameter(urlString, "language", TWXTranslationKit.translate(context!!, R.string.app_language))

        // The current timestamp is appended, so calls made at different times produce different
        // URLs.
        urlString = TWXString.addQueryParameter(urlString, "ts", TWXDateKit.unixTimestamp.toString())
        urlString = TWXString.addQueryParameter(urlString, "platform", "android")

        urlString = TWXString.addQueryParameter(
            urlString, "navBarForegroundColor",
            TWXColorKit.parseCleanColor(navBarForegroundColor!!)
        )
        urlString = TWXString.addQueryParameter(
            urlString, "navBarBackgroundColor",
            TWXColorKit.parseCleanColor(navBarBackgroundColor)
        )
        urlString = TWXString.addQueryParameter(
            urlString, "navBarTintColor", TWXColorKit.parseCleanColor(
                navBarTintColor!!
            )
        )

        // collection_id is appended only when a collection is passed; otherwise the URL has no
        // collection parameter.
        if (collection != null) {
            val collectionId = collection.id
            urlString = TWXString.addQueryParameter(urlString, "collection_id", collectionId)
        }

        // Always set hide toolbar to 1
        urlString = TWXString.addQueryParameter(urlString, "hide_toolbar", "1")


        // Return final constructed string URL
        return urlString
    }
}
