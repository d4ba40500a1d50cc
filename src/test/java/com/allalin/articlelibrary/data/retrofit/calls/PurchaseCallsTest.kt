/*
 * Sends one store purchase as a receipt to the rule's local server. It checks the fields the
 * server stored and that the product is registered as purchased in the preferences. It then checks
 * that the same receipt for an unknown project is refused.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseCallsTest {

    @get:Rule
    val rule = StandInServerRule()

    @Test
    fun receiptIsSentAndRecordedAndAnUnknownProjectIsRefused() {
        // The JSON gives productId and autoRenewing; the server stores them as product_identifier
        // and the text true.
        val purchase = Purchase("""{"productId":"com.sample.members","purchaseTime":1733990400000,"autoRenewing":true}""", "sig")
        val sent = Outcome<Void>()
        PurchaseCalls.purchase(rule.context, TWXProject(rule.server.appKey()), listOf(purchase), sent)
        assertEquals(200, sent.await().code)
        val receipt = rule.server.stored("purchases").single()
        assertEquals("com.sample.members", receipt["product_identifier"])
        assertEquals("true", receipt["auto_renewal"])
        assertTrue(TWXPreferences.isRegisteredAsPurchase("com.sample.members", rule.context))

        val refused = Outcome<Void>()
        PurchaseCalls.purchase(rule.context, TWXProject("no-such-app"), listOf(purchase), refused)
        assertTrue(refused.await().failure!!.message!!.contains("Invalid app key"))
    }
}
