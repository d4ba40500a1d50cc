/*
 * Simulates in-app purchases in process memory for debug builds and selected apps.
 * shouldSimulateInAppPurchases decides whether simulation applies. purchaseProductWithIdentifier
 * records a lowercased identifier only when it does, while productIdentiferIsPurchased checks the
 * list whatever the setting. The list is lost when the process ends, and deleteDebugPurchases
 * empties it on demand. Separately, performStartupTasks clears purchases stored in TWXPreferences
 * whenever debug mode is on.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * Only for debugging inapppurchases
 */
object TWXInAppPurchasesKit {

    private const val kDebugInAppPurchases = "android-debug"
    private const val kTestInAppPurchases = "android-test"
    /**
     * Unsynchronized and unchecked for duplicates, so buying the same product twice stores it
     * twice.
     */
    private val purchasedProducts = ArrayList<String>()

    @JvmStatic
    fun performStartupTasks(context: Context) {
        // ensure debug purchases get removed at app startup
        if (TWXDebugKit.isDebugMode()) {
            TWXLogger.warn("Debug build, removing all previous purchases")
            TWXPreferences.removeAllPurchases(context)
        }
    }

    @JvmStatic
    fun shouldSimulateInAppPurchases (context: Context): Boolean {
        if (TWXReaderSettings.shouldSimulateAppPurchases(context)) {
            return true
        }

        // The build type match ignores case; a matching build type simulates regardless of app
        // identifier.
        if (TWXReaderSettings.appBuildType().equals(kDebugInAppPurchases, ignoreCase = true)) {
            return true
        } else {
            val appIdentifier = TWXReaderSettings.appIdentifier(context)
            // Three fixed app identifiers, compared ignoring case, also turn simulation on.
            if (appIdentifier.equals("eu.man.marine.dieselfacts", ignoreCase = true) || appIdentifier.equals("eu.man.marine.publications", ignoreCase = true) || appIdentifier.equals("com.mandieselturbo.engineprogramme", ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun purchaseProductWithIdentifier(productIdentifier: String, context: Context) {
        if (shouldSimulateInAppPurchases(context)) {
            // Lookup lowercases with the same default locale, so "PRO_Monthly" and "pro_monthly"
            // are treated as one product.
            purchasedProducts.add(productIdentifier.lowercase(Locale.getDefault()))
        }
    }

    @JvmStatic
    fun productIdentiferIsPurchased(productIdentifier: String): Boolean {
        return purchasedProducts.contains(productIdentifier.lowercase(Locale.getDefault()))
    }

    @JvmStatic
    fun deleteDebugPurchases() {
        // Clearing the full-range sublist removes every entry from the backing list.
        if (purchasedProducts.size > 0) purchasedProducts.subList(0, purchasedProducts.size).clear()
    }

}
