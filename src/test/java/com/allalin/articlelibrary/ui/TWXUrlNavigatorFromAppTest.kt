/*
 * Checks where TWXUrlNavigator sends links followed from the root collection activity that the
 * AppRun rule starts. Before each test the link history is cleared, and the project and collection
 * are read from the root's intent. Each link is started with them, and the test then inspects the
 * intent that was started, the dialog shown, the script a web view ran or the menu of the internal
 * browser. The error screen is opened through TWXNavigator and its report button followed to the
 * next screen.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.activities.webbrowser.TWXWebBrowserViewController
import com.allalin.pageslibrary.views.webview.TWXWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Links followed from the root collection the app opens, the internal browser, the error screen, the rating prompt. */
@RunWith(RobolectricTestRunner::class)
class TWXUrlNavigatorFromAppTest {

    /**
     * The rule starts the app and its activities and gives back the intents they started, the
     * screens opened from them, their texts and views, and polling with waitFor.
     */
    @get:Rule val app = AppRun()

    private lateinit var root: Activity
    private lateinit var project: TWXProject
    private lateinit var collection: TWXCollection

    @Before
    fun openRoot() {
        // Clears the history before the root starts, so links followed in an earlier test cannot
        // change how links behave here.
        TWXUrlNavigator.cleanHistoryBack()
        root = app.start()
        // The root's intent must carry both parcelables, or setUp fails.
        project = root.intent.getParcelableExtra("project")!!
        collection = root.intent.getParcelableExtra("collection")!!
    }

    private fun follow(url: String, from: Activity = root): Intent {
        TWXUrlNavigator(url, from, project, collection).start()
        // Returns the intent that the given activity started as a result of the link.
        return app.started(from)
    }

    /** Follows a link and answers the dialog that shows [message] (not another one, e.g. shown late by an earlier test's leftover work). */
    private fun alert(url: String, message: String): Dialog {
        TWXUrlNavigator(url, root, project, collection).start()
        // contains allows the message to sit inside longer dialog text; lastOrNull takes the
        // newest dialog that matches.
        return app.waitFor { ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<TextView>(android.R.id.message)?.text?.contains(message) == true } }
    }

    @Test
    fun eachSchemeOpensItsScreen() {
        val expected = mapOf(
            "tp-search://harbour" to "TWXSearchActivity",
            "tp-downloads://" to "TWXDownloadsActivity",
            "tp-paywall://show" to "TWXDialogActivity",
            "tp-subscriptions://" to "TWXDialogActivity",
            "tp-entitlements-signin://" to "TWXDialogActivity",
            "https://example.com/page.html" to "TWXWebBrowserViewController",
            "https://example.com/?tp-open-in-device-browser=1" to Intent.ACTION_VIEW,
            "mailto:reader@example.com" to Intent.ACTION_CHOOSER,
            "tel:0123" to Intent.ACTION_DIAL,
            "callto:0123" to Intent.ACTION_DIAL,
            "tp-collection://archive/" to "TWXBrowseCollectionActivity",
            "tp-collection://archive" to "TWXBrowseCollectionActivity",
            "tp-collection://archive/harbour-clip" to "TWXDetailCollectionActivity",
        )
        for ((url, screen) in expected) {
            val started = follow(url)
            // Explicit intents are compared by the simple class name of their component. Intents
            // with no component, such as view, chooser and dial, are compared by their action.
            assertEquals(url, screen, started.component?.shortClassName?.substringAfterLast('.') ?: started.action)
        }
    }

    @Test
    fun aPdfItemLinkedFromAnotherCollectionOpensWithItsOwnCollection() {
        val started = follow("tp-collection://archive/reader-guide")
        assertEquals("TWXPDFDownloadProgressActivity", started.component!!.shortClassName.substringAfterLast('.'))
        // The PDF screen receives the item's own collection, c-archive, not the root collection
        // that the link was followed from.
        assertEquals("c-archive", started.getParcelableExtra<TWXCollection>("collection")!!.id)
    }

    @Test
    fun anUnsupportedUrlShowsTheAlert() {
        alert("gopher://old.example/menu", "This link is not supported: gopher://old.example/menu")
    }

    @Test
    fun theSameLinkTwiceInARowIsFollowedTwice() {
        follow("tp-search://harbour")
        // The second identical link still starts the search screen, with the same query.
        assertEquals("searchQuery=harbour", "searchQuery=" + follow("tp-search://harbour").getStringExtra("searchQuery"))
    }

    /** A device-info link hands the info to the page's function that its host names, and runs no other script. */
    @Test
    fun aDeviceInfoLinkCallsOnlyTheFunctionItNames() {
        val web = TWXWebView(root)
        TWXUrlNavigator("tp-device-info://onInfo", root, project, collection, null, web).start()
        // The host names the page function, which is called with the device info as a string
        // argument.
        assertTrue(shadowOf(web).lastEvaluatedJavascript, shadowOf(web).lastEvaluatedJavascript.startsWith("(function() { onInfo('"))
        TWXUrlNavigator("tp-device-info://alert(document.title)", root, project, collection, null, web).start()
        // A host that is not a plain function name runs nothing, so the last script run is still
        // the first onInfo call.
        assertTrue(shadowOf(web).lastEvaluatedJavascript, shadowOf(web).lastEvaluatedJavascript.startsWith("(function() { onInfo('"))
    }

    @Test
    fun theRatingPromptSendsToTheStore() {
        // button1 is the dialog's positive button.
        alert("tp-appstore-rating://", root.getString(R.string.rate_app_message)).findViewById<View>(android.R.id.button1)!!.performClick()
        // The store link is a market URI that carries the app's package name.
        assertEquals("market://details?id=" + root.packageName, app.started(root).data.toString())
    }

    @Test
    fun theInternalBrowserNavigatesAndHandsOnWhatIsNotWeb() {
        val browser = app.open(follow("https://example.com/page.html")) as TWXWebBrowserViewController
        val menu = shadowOf(browser).optionsMenu
        browser.onStartLoading()
        browser.onPrepareOptionsMenu(menu)
        // While a page loads, only stop is visible.
        assertEquals(listOf(false, false, false, true), (0..3).map { menu.findItem(it).isVisible })  // back, forward, reload, stop
        browser.onFinishedLoading()
        browser.onPrepareOptionsMenu(menu)
        // Once loading ends, only reload is visible; back and forward stay hidden with no history.
        assertEquals(listOf(false, false, true, false), (0..3).map { menu.findItem(it).isVisible })

        // A web URL returns false, so the WebView loads it itself.
        assertEquals(false, browser.shouldOverrideUrlLoading(null, "https://example.com/next.html"))
        // Links that are not web, such as dial, search and store links, are taken over and start
        // their own screens.
        assertTrue(browser.shouldOverrideUrlLoading(null, "tel:0123"))
        assertEquals(Intent.ACTION_DIAL, shadowOf(browser).nextStartedActivity.action)
        assertTrue(browser.shouldOverrideUrlLoading(null, "tp-search://lanterns"))
        assertEquals("lanterns", shadowOf(browser).nextStartedActivity.getStringExtra("searchQuery"))
        assertTrue(browser.shouldOverrideUrlLoading(null, "market://details?id=x"))
        // The store intent is polled for rather than read at once.
        assertEquals(Uri.parse("market://details?id=x"), app.waitFor { shadowOf(browser).nextStartedActivity }.data)
    }

    @Test
    fun theErrorScreenShowsTheJsonErrorAndReportsAProblem() {
        // The error body is JSON, and the screen must show its "error" text.
        TWXNavigator.navigateToErrorView(root, "{\"error\":\"Invalid app key\"}", true, true)
        val error = app.next(root)
        assertTrue(app.texts(error).contains("Invalid app key"))
        app.views(error.window.decorView).first { it is TextView && it.text.toString() == "Report a problem" }.performClick()
        // The report screen is started with the start-fragment id 1.
        assertEquals(1, app.started(error).getIntExtra("ARG_START_FRAGMENT_ID", -1))
    }
}
