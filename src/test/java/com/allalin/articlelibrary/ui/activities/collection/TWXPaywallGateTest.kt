package com.allalin.articlelibrary.ui.activities.collection

import android.app.Activity
import android.content.Intent
import com.allalin.articlelibrary.data.retrofit.calls.StandInServerRule
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.launch
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.start
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.waitFor
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The paywall and entitlement gate of a collection (TWXBaseCollectionActivity.reloadData); the purchase checks stay in force. */
@RunWith(RobolectricTestRunner::class)
class TWXPaywallGateTest {

    @get:Rule
    val stand = StandInServerRule()

    private fun paywallOf(activity: Activity): Intent = waitFor { shadowOf(activity).nextStartedActivity }.also {
        assertEquals(TWXDialogActivity::class.java.name, it.component!!.className)
        assertEquals(TWXDialogActivity.TWX_PAYWALL_FRAGMENT, it.getIntExtra(TWXDialogActivity.ARG_START_FRAGMENT_ID, -1))
    }

    @Test
    fun theMembersEditionNotPurchasedGoesToThePaywall() {
        val root = start(stand.server.baseUrl(), stand.server.appKey())
        val link = CollectionScreens.query { it.itemDao()!!.getAllFromCollectionId(stand.server.appKey(), "c-root").first { i -> i!!.id == "i-to-members" }!! }
        (root as TWXBrowseCollectionActivity).onContentItemClicked(link)
        val members = launch(waitFor { shadowOf(root).nextStartedActivity })
        assertEquals("c-members", paywallOf(members).getParcelableExtra<com.allalin.articlelibrary.data.room.models.TWXCollection>("collection")!!.id)
    }

    /** A free collection that needs entitlements: without a token the paywall, with one the grid. */
    @Test
    fun entitlementsWithoutATokenGoToThePaywallAndWithOneOpen() {
        val root = start(stand.server.baseUrl(), stand.server.appKey()) as TWXBrowseCollectionActivity
        val members = CollectionScreens.query { it.collectionsDao()!!.getById("c-members")!! }
        members.isFree = true
        val project = root.project!!
        fun open() = launch(Intent(root, TWXBrowseCollectionActivity::class.java).putExtra("project", project).putExtra("collection", members))

        paywallOf(open())

        project.entitlementToken = "members-token-1"
        val opened = open()
        Thread.sleep(1000)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(opened).nextStartedActivity)
    }
}
