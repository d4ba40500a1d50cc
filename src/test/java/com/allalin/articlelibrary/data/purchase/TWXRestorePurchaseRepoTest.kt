/*
 * Runs the purchase restore against the test billing client and the rule's local server. It checks
 * what the store's purchases unlock on the device and what receipts reach the server. The billing
 * client's test hooks give purchases, and resetting it after each test keeps one test's purchases
 * out of the next. restore starts the repo and idles the main looper until the completion callback
 * fires, then returns its result.
 */
package com.allalin.articlelibrary.data.purchase

import android.os.Looper
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.retrofit.calls.StandInServerRule
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TWXRestorePurchaseRepoTest {

    @get:Rule
    val rule = StandInServerRule()

    @After
    fun forgetStore() = BillingClient.resetForTests()

    /**
     * A paid collection whose product id matches the purchase that the second test gives the
     * store.
     */
    private fun paidCollection() = TWXCollection("c1").apply { isFree = false; productIdentifier = "issue.1" }

    /** Runs the restore and the main looper (store and Retrofit answers) until it completes. */
    private fun restore(): String? {
        var done = false
        var outcome: String? = null
        TWXRestorePurchaseRepo(object : TWXCallbackCompletion {
            override fun complete(result: String?) {
                // Only the first completion counts, so a later call cannot change the outcome.
                if (!done) outcome = result
                done = true
            }
        }, TWXProject(rule.server.appKey()), rule.context).start()
        val end = System.currentTimeMillis() + 90_000
        while (!done && System.currentTimeMillis() < end) {
            // Store and Retrofit answers are posted to the main looper, which Robolectric runs
            // only when it is idled.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("restore did not complete", done)
        return outcome
    }

    @Test
    fun storeWithoutPurchasesRestoresNothingAndUnlocksNothing() {
        // With no purchases, the result is the NO_PURCHASES_RESTORED value and no receipt is
        // stored.
        assertEquals(TWXRestorePurchaseRepo.NO_PURCHASES_RESTORED, restore())
        assertFalse(paidCollection().isPurchased(rule.context))
        assertEquals(0, rule.server.stored("purchases").size)
    }

    @Test
    fun ownedPurchaseIsRestoredRegisteredAndSentToTheServer() {
        BillingClient.givePurchaseForTests(BillingClient.SkuType.INAPP,
            Purchase("""{"productId":"issue.1","purchaseToken":"tok-1","purchaseTime":1700000000}""", "sig"))
        // When a purchase is restored, the completion carries null.
        assertNull(restore())
        assertTrue(paidCollection().isPurchased(rule.context))
        assertEquals("issue.1", rule.server.stored("purchases").single()["product_identifier"])
    }
}
