/*
 * Drives the app's dialog screens from the places that open them. This covers the settings page
 * (usage data, restore, test-device registration, export, disk usage, subscriptions), the report
 * form, the paywall's sign-in and purchase, and the support link. openRoot runs the launcher
 * against StandInServerRule's server, and dialogStartedBy waits for the TWXDialogActivity a screen
 * starts and builds it. Helpers find views by exact text, click the nearest clickable ancestor,
 * read the latest alert and run Room queries through TWXDatabaseHelper. rule.server.stored reads
 * back what reached the server; BillingClient's test hooks set the store's answers, and @After
 * resets them.
 */
package com.allalin.articlelibrary.ui.activities.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.allalin.articlelibrary.data.retrofit.calls.StandInServerRule
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.databinding.LayoutPaywallBinding
import androidx.databinding.DataBindingUtil
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import org.junit.After
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration
import java.util.zip.ZipInputStream

/** The dialog screens (settings, report a problem, sign-in, paywall, website) from their triggers. */
@RunWith(RobolectricTestRunner::class)
class TWXDialogActivityTest {

    companion object {
        /** Retrofit answers on the main thread on a device (its Android platform); the JVM is told it is one. */
        @JvmStatic
        @BeforeClass
        fun answersOnTheMainThread() {
            // Set before any test in the class runs; nothing here sets it back.
            System.setProperty("java.vm.name", "Dalvik")
        }
    }

    @get:Rule
    val rule = StandInServerRule()

    @After
    fun forgetStore() = BillingClient.resetForTests()

    /** Runs the main looper for a frame, so data binding's pending rebinds run too. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun <T> waitFor(what: () -> T?): T {
        // Same polling as elsewhere: a 90-second deadline, a 20 ms frame before each check, and a
        // non-null answer ends the wait.
        val end = System.currentTimeMillis() + 90_000
        while (System.currentTimeMillis() < end) {
            frame()
            what()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** The launcher loads the project from the stand-in server and opens the root collection. */
    private fun openRoot(): TWXBrowseCollectionActivity {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("twxreader://" + rule.server.appKey() + "?env=" + Uri.encode(rule.server.baseUrl())))
        val launcher = Robolectric.buildActivity(TWXProjectActivity::class.java, link).setup().get()
        val root = waitFor { shadowOf(launcher).nextStartedActivity }
        return Robolectric.buildActivity(TWXBrowseCollectionActivity::class.java, root).setup().get()
    }

    private fun dialogStartedBy(activity: Activity): TWXDialogActivity {
        // Started screens that are not the dialog are read and dropped, so intents started earlier
        // do not end the wait.
        val intent = waitFor { shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == TWXDialogActivity::class.java.name } }
        return Robolectric.buildActivity(TWXDialogActivity::class.java, intent).setup().get()
    }

    private fun views(activity: Activity): List<View> {
        val out = ArrayList<View>()
        // Depth-first from the decor view, each parent listed before its children.
        fun walk(v: View) {
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /**
     * Matches a TextView's whole text exactly; buttons match too, since Button extends TextView.
     */
    private fun text(activity: Activity, text: String) = views(activity).firstOrNull { it is TextView && it.text.toString() == text }

    private fun click(activity: Activity, text: String) {
        var v: View = waitFor { text(activity, text) }
        // Climbs from the label to the first clickable ancestor, since the text may sit inside a
        // clickable row; at the top of the tree it clicks whatever it reached.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        // A frame after the click lets posted work and pending rebinds run.
        frame()
    }

    private inline fun <reified T : View> view(activity: Activity) = waitFor { views(activity).filterIsInstance<T>().firstOrNull() }

    /**
     * Null when no AlertDialog has been shown or it has no message.
     */
    private fun alertMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    /**
     * Runs [block] through TWXDatabaseHelper.executeTask and waits for onResult; the answer is
     * held untyped because onResult receives Any?, and it is cast back at the end.
     */
    private fun <T> query(block: (TWXDatabase) -> T?): T? {
        var answer: Any? = null
        var done = false
        TWXDatabaseHelper.executeTask(rule.context, object : RoomCallback<T> {
            override fun executeQuery(database: TWXDatabase): T? = block(database)
            override fun onResult(result: Any?) {
                answer = result
                done = true
            }
        })
        // Polls done rather than answer, so a null result still ends the wait.
        waitFor { done.takeIf { it } }
        @Suppress("UNCHECKED_CAST")
        return answer as T?
    }

    /**
     * Reads the project row anew on each call, so it sees what sign-in or sign-out stored.
     */
    private fun token() = query { it.projectsDao()!!.getProjectById(rule.server.appKey()) }!!.entitlementToken

    private fun project(activity: Activity) = activity.intent.getParcelableExtra<TWXProject>("project")!!

    @Test
    fun settingsOptOutRegisterExportRestoreAndSubscriptions() {
        // The store is given a subs product priced €2.99 before the screen opens; the
        // Subscriptions page shows that price at the end.
        BillingClient.giveSkuDetailsForTests(SkuDetails("""{"productId":"com.sample.sub.month","type":"subs","price":"€2.99"}"""))
        val root = openRoot()
        TWXNavigator.navigateToSettingsForProject(project(root), null, null, root) // as the project screen does
        val settings = dialogStartedBy(root)
        waitFor { text(settings, "Subscriptions")?.takeIf { it.isShown } } // the project's duration
        click(settings, "Send usage data")
        // The click turns sending usage data off.
        assertFalse(TWXPreferences.sendAnalyticsData(settings))
        click(settings, "Restore previous purchases")
        // No purchase has been given to the store, so restore finds none.
        waitFor { alertMessage()?.takeIf { it == "No previous purchases were found." } }

        click(settings, "Register as test device") // shown in debug builds
        // The server stored the registration under this app's key.
        assertEquals(rule.server.appKey(), waitFor { rule.server.stored("test-devices").firstOrNull() }["app_key"])

        click(settings, "Export the files")
        // Export starts a chooser wrapping a send intent. Its stream is a content URI for
        // cache.zip, while the file itself is read from the external files directory.
        val chooser = shadowOf(settings).nextStartedActivity
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.allalin.articlelibrary.provider/exports/cache.zip", stream.toString())
        val names = ZipInputStream(File(settings.getExternalFilesDir(null), "cache.zip").inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.map { it.name }.toList()
        }
        // The archive must hold at least one entry; the names go into the failure message.
        assertTrue(names.toString(), names.isNotEmpty())

        click(settings, "Disk usage")
        // Disk usage answers with an alert titled Info.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title?.toString() }?.takeIf { it == "Info" } }

        click(settings, "Subscriptions") // a project paywall, here without a collection
        waitFor { text(settings, "€2.99") }
    }

    @Test
    fun reportAProblemFromSettingsReachesTheServerAndKeepsTheEmail() {
        val root = openRoot()
        root.dismissAction("settings")
        val dialog = dialogStartedBy(root)
        click(dialog, "Report a problem")
        // Waits for exactly three fields; the stored report below shows the first is the email and
        // the third the message.
        val fields = waitFor { views(dialog).filterIsInstance<EditText>().takeIf { it.size == 3 } }
        fields[0].setText("me@example.com")
        fields[2].setText("Page 2 is blank")
        shadowOf(dialog).clickMenuItem(TWXDialogActivity.MENU_ITEM_SEND)
        // A frame lets the send start before the server is polled.
        frame()
        val report = waitFor { rule.server.stored("problem-reports").firstOrNull() }
        assertEquals("me@example.com", report["email"])
        assertEquals("Page 2 is blank", report["message"])
        waitFor { alertMessage()?.takeIf { it == "Thank you for your report." } }
        // The email that was sent is kept as the last report email.
        assertEquals("me@example.com", TWXPreferences.lastReportAProblemEmail(dialog))
    }

    @Test
    fun aFirstReportWithoutEmailOrWithABadAddressIsNotSent() {
        val root = openRoot()
        TWXNavigator.navigateToReportAProblemForProject(project(root), null, null, root)
        val dialog = dialogStartedBy(root)
        val fields = waitFor { views(dialog).filterIsInstance<EditText>().takeIf { it.size == 3 } }
        // First sent with every field empty.
        shadowOf(dialog).clickMenuItem(TWXDialogActivity.MENU_ITEM_SEND)
        frame()
        assertEquals("Please enter a valid email address.", fields[0].error?.toString())
        // A second try with me@example and a message is also refused on the email field only.
        fields[0].setText("me@example")
        fields[2].setText("Page 2 is blank")
        shadowOf(dialog).clickMenuItem(TWXDialogActivity.MENU_ITEM_SEND)
        frame()
        assertEquals("Please enter a valid email address.", fields[0].error?.toString())
        assertNull(fields[2].error)
        // Nothing reached the server and the form stays open.
        assertTrue(rule.server.stored("problem-reports").isEmpty())
        assertFalse(dialog.isFinishing)
    }

    private fun openPaywallOfTheMembersEdition(): TWXDialogActivity {
        val root = openRoot()
        // The members' collection is read from the database and opened through the navigator; the
        // gated screen then starts the paywall.
        val members = query { it.collectionsDao()!!.getById("c-members") }!!
        TWXNavigator.navigateToViewControllerForCollection(members, null, project(root), root, true, 0)
        // The intent is read without waiting, so the navigator must have started the screen during
        // the call.
        val gated = Robolectric.buildActivity(TWXBrowseCollectionActivity::class.java, shadowOf(root).nextStartedActivity).setup().get()
        return dialogStartedBy(gated)
    }

    private fun signInWith(dialog: TWXDialogActivity, username: String, password: String): WebView {
        click(dialog, "Sign in") // the paywall's entitlements row
        val web = view<WebView>(dialog)
        // The entitlements row first loads the sign-in form page for this app's key.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith(rule.server.baseUrl() + "/entitlements/" + rule.server.appKey() + "?do=signin_form"))
        val submitted = rule.server.baseUrl() + "/entitlements/" + rule.server.appKey() + "?do=signin&username=" + Uri.encode(username) + "&password=" + password
        // shouldOverrideUrlLoading must return true, meaning the client handles the submission
        // instead of letting the WebView load it.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, submitted))
        return web
    }

    @Test
    fun signInFromThePaywallStoresTheTokenAndSignOutClearsIt() {
        val dialog = openPaywallOfTheMembersEdition()
        val web = signInWith(dialog, "reader@example.com", "harbour")
        waitFor { shadowOf(web).lastLoadedUrl.takeIf { it.contains("do=signin_succeeded") } }
        // The token is read from the stored project row.
        assertEquals("members-token-1", token())

        // The clear-token link closes the dialog and leaves an empty token in the database.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "tp-entitlements-clear-token://")
        waitFor { dialog.isFinishing.takeIf { it } }
        assertEquals("", token())
    }

    @Test
    fun aWrongPasswordShowsTheErrorPageAndGivesNoToken() {
        val dialog = openPaywallOfTheMembersEdition()
        val web = signInWith(dialog, "reader@example.com", "wrong")
        val page = waitFor { shadowOf(web).lastLoadedUrl.takeIf { it.contains("do=signin_error") } }
        // The error text arrives as the error query parameter of the loaded page.
        assertTrue(page, Uri.parse(page).getQueryParameter("error") == "Invalid username or password")
        // A null or empty token both count as no token.
        assertTrue(token().isNullOrEmpty())
    }

    @Test
    fun paywallBuyIsUnpaidUntilTheStoreHasAPurchase() {
        BillingClient.giveSkuDetailsForTests(SkuDetails("""{"productId":"com.sample.members","type":"inapp","price":"€4.99"}"""))
        val dialog = openPaywallOfTheMembersEdition()
        // With no purchase in the store, clicking the price leaves the dialog open and sends
        // nothing.
        click(dialog, "€4.99")
        assertFalse(dialog.isFinishing)
        assertTrue(rule.server.stored("purchases").isEmpty())

        // Once the store holds a purchase of the same product, the same click sends it to the
        // server and closes the dialog.
        BillingClient.givePurchaseForTests(BillingClient.SkuType.INAPP,
            Purchase("""{"productId":"com.sample.members","purchaseToken":"tok-1","purchaseTime":1700000000000}""", "sig"))
        click(dialog, "€4.99")
        assertEquals("com.sample.members", waitFor { rule.server.stored("purchases").firstOrNull() }["product_identifier"])
        waitFor { dialog.isFinishing.takeIf { it } }
    }

    @Test
    fun twoSubscriptionsKeepTheRestoreButton() {
        val dialog = openPaywallOfTheMembersEdition()
        val fragment = dialog.supportFragmentManager.findFragmentById(com.allalin.articlelibrary.R.id.fragment_manager)!!
        // The view model is reached through the data binding of the paywall fragment's view.
        val vm = DataBindingUtil.getBinding<LayoutPaywallBinding>(fragment.requireView())!!.vm as TWXPaywallViewModel
        val sub = { id: String -> TWXNewPurchaseOption("Month", id, "c-members", null, null) }
        // Two subscription options are handed in as a billing answer, after which hasSubPurchases
        // must be true.
        vm.onBillingSucces(arrayListOf(sub("m1"), sub("m2")), true)
        assertTrue(vm.hasSubPurchases.get())
    }

    @Test
    fun supportFromSettingsOpensTheWebsite() {
        val root = openRoot()
        root.dismissAction("settings")
        val dialog = dialogStartedBy(root)
        click(dialog, "Support")
        val web = view<WebView>(dialog)
        // The support row loads its website in the dialog's WebView.
        assertEquals("https://api.publisher.example/redirect/help", shadowOf(web).lastLoadedUrl)
    }
}
