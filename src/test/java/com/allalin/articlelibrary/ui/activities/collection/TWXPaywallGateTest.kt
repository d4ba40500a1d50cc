/*
 * Checks which screen a collection or article opens on, depending on purchases and entitlements,
 * using StandInServerRule's server and the items of collection c-root. Small helpers build the
 * flows. openItem taps a cell through onContentItemClicked and launches what it started. paywallOf
 * asserts that the next started screen is the paywall dialog. returnTo hands a finished screen's
 * result back to its caller, and reloadedProject runs the TWXDownloadingActivity a screen starts.
 * signIn and signOut chain these through the dialog's WebView and the clear-token link. Order
 * matters because every helper consumes its screen's nextStartedActivity, which Robolectric hands
 * out only once.
 */
package com.allalin.articlelibrary.ui.activities.collection

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.allalin.articlelibrary.data.retrofit.calls.StandInServerRule
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.find
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.launch
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.start
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.tap
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.waitFor
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.detail.TWXDetailViewPager
import com.allalin.articlelibrary.ui.parcelled
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.activities.loading.TWXDownloadingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The paywall and entitlement gate of a collection (TWXBaseCollectionActivity.reloadData); the purchase checks stay in force. */
@RunWith(RobolectricTestRunner::class)
class TWXPaywallGateTest {

    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh rule and its own
     * server, reached through stand.server.
     */
    @get:Rule
    val stand = StandInServerRule()

    /**
     * Waits for the next intent the activity started and fails unless it opens TWXDialogActivity
     * on its paywall fragment; the -1 default makes a missing extra fail too. The intent is
     * returned so callers can launch it or read its extras.
     */
    private fun paywallOf(activity: Activity): Intent = waitFor { shadowOf(activity).nextStartedActivity }.also {
        assertEquals(TWXDialogActivity::class.java.name, it.component!!.className)
        assertEquals(TWXDialogActivity.TWX_PAYWALL_FRAGMENT, it.getIntExtra(TWXDialogActivity.ARG_START_FRAGMENT_ID, -1))
    }

    @Test
    fun theMembersEditionNotPurchasedGoesToThePaywall() {
        val root = start(stand.server.baseUrl(), stand.server.appKey())
        // The link item is read from the database rather than from the grid, and first fails the
        // test if i-to-members is missing; it is then passed to onContentItemClicked as a cell tap
        // would pass it.
        val link = CollectionScreens.query { it.itemDao()!!.getAllFromCollectionId(stand.server.appKey(), "c-root").first { i -> i!!.id == "i-to-members" }!! }
        (root as TWXBrowseCollectionActivity).onContentItemClicked(link)
        // Builds the members' screen the root started; unpurchased, it starts the paywall itself.
        val members = launch(waitFor { shadowOf(root).nextStartedActivity })
        // The paywall receives the gated collection as its collection extra.
        assertEquals("c-members", paywallOf(members).getParcelableExtra<com.allalin.articlelibrary.data.room.models.TWXCollection>("collection")!!.id)
    }

    /** A free collection that needs entitlements: without a token the paywall, with one the grid. */
    @Test
    fun entitlementsWithoutATokenGoToThePaywallAndWithOneOpen() {
        val root = start(stand.server.baseUrl(), stand.server.appKey()) as TWXBrowseCollectionActivity
        // The loaded members collection is marked free only on this object and never written back,
        // so only its entitlement requirement can gate it.
        val members = CollectionScreens.query { it.collectionsDao()!!.getById("c-members")!! }
        members.isFree = true
        // The root's own project object; the token is set on it before the second open builds its
        // intent.
        val project = root.project!!
        // Each call builds a new intent from the current project and members, so the call after
        // the token is set carries it.
        fun open() = launch(Intent(root, TWXBrowseCollectionActivity::class.java).putExtra("project", project).putExtra("collection", members))

        paywallOf(open())

        project.entitlementToken = "members-token-1"
        val opened = open()
        // After a second of real time and an idle main looper, a null next started activity means
        // no paywall was opened.
        Thread.sleep(1000)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(opened).nextStartedActivity)
    }

    /** Taps the root's cell for [itemId] (the screen's onContentItemClicked) and opens the screen it starts. */
    private fun openItem(from: Activity, collectionId: String, itemId: String): Activity {
        // first fails the test if the collection holds no item with that id.
        val item = CollectionScreens.query { it.itemDao()!!.getAllFromCollectionId(stand.server.appKey(), collectionId).first { i -> i!!.id == itemId }!! }
        (from as TWXBrowseCollectionActivity).onContentItemClicked(item)
        return launch(waitFor { shadowOf(from).nextStartedActivity })
    }

    /** Hands [screen] the result of [finished], which it started with [started], as Android does (a copy of it). */
    private fun returnTo(screen: Activity, started: Intent, finished: Activity) {
        // The result is handed over only after the finished screen is finishing, so its result
        // code and intent are final.
        waitFor { finished.isFinishing.takeIf { it } }
        // A null result intent stays null; only a present one is parcelled.
        shadowOf(screen).receiveResult(started, shadowOf(finished).resultCode, shadowOf(finished).resultIntent?.let { parcelled(it) })
    }

    /** [screen] closed with the dialog's back message, not an error. */
    private fun assertLeft(screen: Activity) {
        waitFor { screen.isFinishing.takeIf { it } }
        // The message is read from the screen's own result intent, which it set before finishing.
        assertEquals(TWXActivityKit.MESSAGE_JUST_BACK, shadowOf(screen).resultIntent.getIntExtra(TWXActivityKit.MESSAGE_TAG, 0))
    }

    /** Runs the project reload [screen] starts and hands it the answer. */
    private fun reloadedProject(screen: Activity) {
        // Fails unless the reload goes through TWXDownloadingActivity; that screen is then run and
        // its result passed back to [screen].
        val started = waitFor { shadowOf(screen).nextStartedActivity }
        assertEquals(TWXDownloadingActivity::class.java.name, started.component!!.className)
        returnTo(screen, started, launch(started))
    }

    /** The members' edition shows its story, granted (free), with no paywall started. */
    private fun assertOpen(members: Activity) {
        // Besides the story title, the screen's collection must report isFree true, so a story
        // shown under a collection still marked unfree does not pass.
        waitFor(shows = members) { find(members, "Behind the lanterns")?.takeIf { (members as TWXBrowseCollectionActivity).collection!!.isFree == true } }
        // Read after the wait, so a paywall started while the content appeared would still be
        // caught.
        assertNull(shadowOf(members).nextStartedActivity)
    }

    /** Signs in from the members' paywall: the sign-in page, its form, Close on the success page. Answers the members' screen. */
    private fun signIn(root: Activity): Activity {
        val members = openItem(root, "c-root", "i-to-members")
        val paywall = paywallOf(members)
        val dialog = launch(paywall)
        tap(dialog, "Sign in")
        // The sign-in page appears as a WebView after the tap, so it is polled for.
        val web = waitFor { CollectionScreens.views(dialog).filterIsInstance<WebView>().firstOrNull() }
        // The form is submitted by handing this URL to the WebViewClient; the username is
        // URL-encoded because it contains an @.
        val form = stand.server.baseUrl() + "/entitlements/" + stand.server.appKey() + "?do=signin&username=" + Uri.encode("reader@example.com") + "&password=harbour"
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, form)
        // The close link is followed only after the success page has loaded.
        waitFor { shadowOf(web).lastLoadedUrl.takeIf { it.contains("do=signin_succeeded") } }
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "tp-close://")
        // The dialog's result goes back to the members' screen, which then starts a project reload
        // that is run before the screen is returned.
        returnTo(members, paywall, dialog)
        reloadedProject(members)
        return members
    }

    /** A logout link in the members' edition goes to the front page, which reloads: the edition is gated again. */
    private fun signOut(root: Activity, members: Activity) {
        // The clear-token link is followed with TWXUrlNavigator in the members' screen; that
        // screen then finishes.
        TWXUrlNavigator("tp-entitlements-clear-token://", members, (members as TWXBrowseCollectionActivity).project!!, members.collection, null).start()
        // The root started the members' screen with members.intent, so that intent serves as the
        // request when its result is handed back.
        returnTo(root, members.intent, members)
        reloadedProject(root)
        // After the root reloads, opening the edition again must lead to the paywall.
        paywallOf(openItem(root, "c-root", "i-to-members"))
    }

    /**
     * Signing in opens the members' edition, also from the front page (which has its own copy of the project); signing
     * out in it gates it again, also where the reader signed in (the front page never held the token) and after a new start.
     */
    @Test
    fun signingInOpensTheMembersEditionAndSigningOutGatesItAgain() {
        val root = start(stand.server.baseUrl(), stand.server.appKey())
        // First round: the members' screen holds the token, since the sign-in ran inside it.
        val first = signIn(root)
        assertOpen(first)
        signOut(root, first)

        // Second round: back from the members' screen, the root receives its result and reloads,
        // and only then opens the edition granted.
        val second = signIn(root)
        second.onBackPressed()
        returnTo(root, second.intent, second)
        reloadedProject(root)
        val members = openItem(root, "c-root", "i-to-members")
        assertOpen(members)
        signOut(root, members)

        // A fresh start loads the project again, so a token kept after sign-out would open the
        // edition here.
        val again = start(stand.server.baseUrl(), stand.server.appKey())
        paywallOf(openItem(again, "c-root", "i-to-members"))
    }

    /** Swiping on from the free clip of the archive shows no paid article: the paid almanac after it is not in the pager. */
    @Test
    fun swipingFromAFreeItemShowsNoPaidArticle() {
        val archive = openItem(start(stand.server.baseUrl(), stand.server.appKey()), "c-root", "i-to-archive")
        val clip = openItem(archive, "c-archive", "i-clip")
        // The pager counts as ready once it reports a current content item.
        val pager = waitFor { CollectionScreens.views(clip).filterIsInstance<TWXDetailViewPager>().firstOrNull { it.currentContentItem != null } }
        // One page on; if the paid almanac were in the pager, the current item would change.
        pager.currentItem = pager.currentItem + 1
        // The current item stays i-clip, so there is no page after it.
        assertEquals("i-clip", waitFor { pager.currentContentItem }.id)
    }

    /** Leaving the sign-in of a free collection that requires it, without a token, leaves the collection. */
    @Test
    fun leavingTheSignInOfASignInOnlyCollectionLeavesIt() {
        val root = start(stand.server.baseUrl(), stand.server.appKey())
        val lounge = openItem(root, "c-root", "i-to-lounge")
        val paywall = paywallOf(lounge)
        val dialog = launch(paywall)
        // Back from the dialog without signing in returns a result with no token; the lounge must
        // then finish with the back message.
        dialog.onBackPressed()
        returnTo(lounge, paywall, dialog)
        assertLeft(lounge)
    }

    /** A paid article in a free collection opens on the item's paywall; leaving it leaves the article. */
    @Test
    fun aPaidArticleInAFreeCollectionIsGated() {
        val archive = openItem(start(stand.server.baseUrl(), stand.server.appKey()), "c-root", "i-to-archive")
        val article = openItem(archive, "c-archive", "i-almanac")
        // A paid article opens a TWXDetailCollectionActivity, which starts the paywall itself.
        assertTrue(article is TWXDetailCollectionActivity)
        val paywall = paywallOf(article)
        // The paywall type extra must be 1; the -1 default makes a missing extra fail.
        assertEquals(1, paywall.getIntExtra(com.allalin.articlelibrary.util.TWXAppIntentExtra.TWX_PAYWALL_TYPE, -1))
        val dialog = launch(paywall)
        dialog.onBackPressed()
        returnTo(article, paywall, dialog)
        assertLeft(article)
    }
}
