/*
 * Shows the entitlements sign-in page in a web view and acts as its native bridge. Every
 * navigation and new-window request goes through handleUrls, which maps custom URL schemes to
 * native actions. Actions that change the token write the shared project through
 * TWXDatabaseHelper. Their result callback then logs analytics and either loads the
 * signin_succeeded page or finishes the host activity with a refresh message. Pages come from
 * TWXEntitlementsUtil.urlForAction, which uses the project and collection that the base
 * onCreateView sets, so that super call must run before project is read.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.LoginCalls
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutEntitlementsBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.entitlements.TWXEntitlementsUtil
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import com.allalin.pageslibrary.views.webview.TWXWebView

class TWXEntitlementsFragment : TWXBaseFragment()
{
    /**
     * This is null until onCreateView runs, and onAttach uses that to tell a first attach from a
     * later one.
     */
    private var binding: LayoutEntitlementsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = LayoutEntitlementsBinding.inflate(inflater, container, false)

        // The first page is the sign-in form, with the project's stored entitlement token passed
        // as the token parameter; a null project throws here.
        val url = TWXEntitlementsUtil.urlForAction(project!!, collection, "signin_form", "token", project!!.entitlementToken, context)

        switcher!!.updateTitle("")

        binding!!.wvEntitlementsSignup.loadUrl(url)
        binding!!.wvEntitlementsSignup.setWebViewCallback(object : TWXWebView.TWXCallbackWebViewImpl()
        {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
            {
                return handleUrls(url, view)
            }

            override fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean
            {
                // A new-window request carries no URL, so requestFocusNodeHref fills the message's
                // data with the focused link's url; with no link the popup is refused.
                val msg = view!!.handler.obtainMessage()
                view.requestFocusNodeHref(msg)
                val url = msg.data.getString("url") ?: return false

                return handleUrls(url, view)
            }
        })

        return binding!!.root
    }

    /**
     * Returns true when the URL was consumed natively, so the web view does not load it. The
     * checks run in order: mail and phone links come first, then any URL containing
     * tp-open-in-device-browser=1 goes to the external browser whatever its scheme.
     */
    private fun handleUrls(url: String?, webView: WebView?): Boolean
    {
        val uri = Uri.parse(url)
        if (activity == null)
            return false

        if (uri.scheme == null)
            return false;

        if(TWXUrlNavigator.onLoadUrlMailLink(uri, activity, null) || TWXUrlNavigator.onLoadUrlTelephoneLink(uri, activity, null))
            return true;

        //region Action: Open in device browser.
        if (uri.toString().contains("tp-open-in-device-browser=1"))
        {
            TWXNavigator.navigateToBrowser(uri.toString(), requireActivity())
            return true
        }
        //endregion

        //region Action: Sign in
        else if (uri.scheme.equals("tp-entitlements-signin", true))
        {
            // Re-renders the sign-in form with the current token instead of following the custom
            // scheme.
            loadUrl(webView, TWXEntitlementsUtil.urlForAction(project!!, collection, "signin_form", "token", project!!.entitlementToken, activity))
            return true
        }
        //endregion

        //region Action: Register
        else if (uri.scheme.equals("tp-entitlements-register", true))
        {
            // Ignore
            return true
        }
        //endregion

        //region Action: Close Activity
        else if (uri.scheme.equals("tp-close", true))
        {
            // Finishes the host activity and passes it MESSAGE_REFRESH.
            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_REFRESH, requireActivity())
            return true
        }
        //endregion

        //region Action: Get custom vars.
        else if (uri.scheme != null && uri.scheme.equals("tp-get-custom-vars", true))
        {
            TWXJavaScriptKit.runGetCustomVars(activity, uri, webView!!, project!!)
            return true
        }
        //endregion

        //region Action: Get token
        else if (uri.scheme.equals("tp-entitlements-get-token", true) || uri.scheme.equals("tp-entitlement-get-token", true))
        {
            // Both spellings of the scheme are accepted, and the reply goes back to the page as
            // JavaScript run in the same web view.
            TWXJavaScriptKit.runGetEntitlementToken(uri, webView!!, project!!.entitlementToken)
            return true
        }
        //endregion

        //region Action: Device info
        else if (uri.scheme.equals("tp-device-info", true))
        {
            // The UUID is force-unwrapped further down, so a null device id throws.
            val deviceInfo = TWXDeviceKit.getUUID(requireActivity())
            val appVersion = TWXReaderSettings.appVersion(requireActivity())
            val appIdentifier = TWXReaderSettings.appIdentifier(requireActivity())

            TWXJavaScriptKit.runGetDeviceInfo(uri, webView!!, deviceInfo!!, appVersion, appIdentifier, project!!.entitlementToken)

            return true
        }
        //endregion

        //region Action: Set token
        else if (uri.scheme.equals("tp-entitlements-set-token", true) || uri.scheme.equals("tp-entitlement-set-token", true)) {
            val tokenUrl = uri.host

            // executeQuery changes the shared project object and inserts it inside one
            // transaction, and onResult continues once that work is done.
            TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any?> {
                override fun executeQuery(database: TWXDatabase): Any? {
                    database.runInTransaction(Runnable { project!!.entitlementToken = tokenUrl ?: ""
                        val dao = database.projectsDao()
                        dao!!.insert(project!!)
                    })
                    return null
                }

                override fun onResult(result: Any?) {
                    TWXLogger.info(project!!.id.toString() + " | Setting entitlement token (1)")
                    // Sign-in analytics is recorded only when hasEntitlementToken holds and the
                    // stored token equals the host ignoring case, so an empty host skips it.
                    if (project!!.hasEntitlementToken()
                            && tokenUrl != null
                            && tokenUrl.equals(project!!.entitlementToken, true)
                    ) {
                        TWXAnalyticsService.getInstance(activity!!)!!
                            .signinWithEntitlementToken(tokenUrl, project!!)
                    }

                    // The page moves to signin_succeeded with the host token even when the
                    // analytics check above did not pass.
                    val url = TWXEntitlementsUtil.urlForAction(
                        project!!,
                        collection,
                        "signin_succeeded",
                        "token",
                        tokenUrl,
                        activity
                    )
                    loadUrl(webView, url)
                }
            })

            return true
        }
        //endregion

        //region Action: Remove token

        else if (uri.scheme.equals("tp-entitlements-clear-token", true)) {
            // Clearing stores an empty token the same way, then records sign-out and finishes the
            // activity with a refresh message.
            TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any?> {
                override fun executeQuery(database: TWXDatabase): Any? {
                    database.runInTransaction(Runnable { project!!.entitlementToken = ""
                        val dao = database.projectsDao()
                        dao!!.insert(project!!)
                    })
                    return null
                }

                override fun onResult(result: Any?) {
                    TWXAnalyticsService.getInstance(activity!!)!!
                        .signoutFromProject(project!!)

                    if (activity != null)
                        TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_REFRESH, activity!!)
                }
            })
            return true
        }

        //endregion

        //region Action: SignIn

        val action: String? = if (uri.getQueryParameter("do") == null) "" else uri.getQueryParameter("do")
        // action is empty when the do query parameter is absent, so only an explicit do=signin
        // (any case) starts the login call.
        if ((action != null) && action.equals("signin", true) ) {
            // LoginCalls.signIn gets the whole URI. On a response the page shows signin_succeeded
            // with the project's token as read at that moment; on failure it shows signin_error
            // with the throwable's message.
            LoginCalls.signIn(activity, project!!, collection, uri, object : TWXRetroCallback<Any>()
            {
                override fun onResponse(code: Int, objectT: Any?)
                {
                    loadUrl(
                        webView,
                        TWXEntitlementsUtil.urlForAction(
                            project!!,
                            collection,
                            "signin_succeeded",
                            "token",
                            project!!.entitlementToken,
                            activity
                        )
                    )
                }

                override fun onFailure(t: Throwable?)
                {
                    loadUrl(
                        webView,
                        TWXEntitlementsUtil.urlForAction(
                            project!!, collection, "signin_error", "error", t!!.message, context
                        )
                    )
                }
            })
            return true
        }

        //endregion

        else
            loadUrl(webView, url)

        // URLs matched by no branch have already been queued by loadUrl above, and false is
        // returned for them.
        return false
    }

    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        // On the first attach both fields are still null and onCreateView sets the title, so this
        // only runs when the fragment is attached again after its view exists.
        if (!(switcher == null) && !(binding == null))
            switcher!!.updateTitle("")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        // The settings item asks the switcher to change to the to_settings fragment with an empty
        // bundle; other items go to the base, which returns false.
        if (item.itemId == TWXDialogActivity.MENU_ITEM_SETTINGS)
        {
            val data = Bundle()
            switcher!!.switchFragment(0, "to_settings", data)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun loadUrl(wv: WebView?, url: String?)
    {
        // View.post runs the load on the UI thread, so database and network callbacks can call
        // this. wv and url must be non-null.
        wv!!.post(object : Runnable
        {
            override fun run()
            {
                wv.loadUrl(url!!)
            }
        })
    }

    /**
     * Back is never consumed here, which leaves it to the host activity.
     */
    override fun onBackPressed(): Boolean = false
}
