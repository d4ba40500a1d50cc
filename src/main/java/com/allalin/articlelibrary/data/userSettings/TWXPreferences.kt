/*
 * Reads and writes app-wide settings in the default SharedPreferences: push token, last
 * problem-report email, analytics consent, system bar height, settings checksum, purchased SKUs
 * and two test flags. Each getter falls back to a fixed default when its key is absent. Every
 * write goes through apply, so it is stored asynchronously, while later reads in the process
 * already see it.
 */
package com.allalin.articlelibrary.data.userSettings

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import java.util.Locale
import kotlin.jvm.JvmStatic

object TWXPreferences {
    @JvmStatic
    fun pushNotificationToken(context: Context): String? {
        return stringWithName("kPushNotificationToken", context)
    }

    @JvmStatic
    fun setPushNotificationToken(pushNotificationToken: String, context: Context) {
        setString("kPushNotificationToken", pushNotificationToken, context)
    }

    /**
     * Reads kSystemBarHeight and returns 0 when it was never stored.
     */
    @JvmStatic
    fun systemBarHeight(context: Context): Int {
        return intWithName(context)
    }

    @JvmStatic
    fun lastReportAProblemEmail(context: Context): String? {
        return stringWithName("kPreferenceLastReportAProblemEmail", context)
    }

    @JvmStatic
    fun setLastReportAProblemEmail(lastReportAProblemEmail: String, context: Context) {
        setString("kPreferenceLastReportAProblemEmail", lastReportAProblemEmail, context)
    }

    /**
     * Analytics consent defaults to true until setSendAnalyticsData stores a value under
     * kPreferenceAllowAnalytics.
     */
    @JvmStatic
    fun sendAnalyticsData(context: Context): Boolean {
        return boolWithName(context)
    }

    @JvmStatic
    fun setSendAnalyticsData(sendAnalyticsData: Boolean, context: Context) {
        setBool(sendAnalyticsData, context)
    }

    /**
     * stringWithName returns "" for a missing key, so an unset checksum yields "" rather than
     * failing at !!.
     */
    fun settingsChecksum(context: Context): String {
        return stringWithName("kSettingsChecksum", context)!!.lowercase(Locale.getDefault())
    }

    /**
     * Adding an SKU that is already in the set changes nothing. The whole set is written back
     * under "purchases".
     */
    @JvmStatic
    fun registerPurchase(sku: String?, context: Context) {
        // Copy the stored set: the instance returned by SharedPreferences must not be modified
        var purchases: MutableSet<String?>? = registeredPurchases(context)?.let { HashSet<String?>(it) }
        if (purchases == null) {
            purchases = HashSet()
        }

        purchases.add(sku)
        val prefs = getPreferences(context)
        prefs.edit().putStringSet("purchases", purchases).apply()
    }

    /**
     * Returns false when no purchase set has been stored yet.
     */
    @JvmStatic
    fun isRegisteredAsPurchase(sku: String?, context: Context): Boolean {
        val purchases = registeredPurchases(context)

        // if the set contains the SKU, then we have an active purchase.
        return purchases?.contains(sku) ?: false
    }

    private fun registeredPurchases(context: Context): MutableSet<String>? {
        val prefs = getPreferences(context)
        return prefs.getStringSet("purchases", null)
    }

    /**
     * Deletes the whole SKU set, after which isRegisteredAsPurchase returns false for every SKU.
     */
    fun removeAllPurchases(context: Context) {
        val prefs = getPreferences(context)
        prefs.edit().remove("purchases").apply()
    }

    // MARK: - User preferences
    private fun stringWithName(aName: String, context: Context): String? {
        val prefs = getPreferences(context)
        return prefs.getString(aName, "")
    }

    private fun intWithName(context: Context): Int {
        val prefs = getPreferences(context)
        return prefs.getInt("kSystemBarHeight", 0)
    }

    private fun boolWithName(context: Context): Boolean {
        val prefs = getPreferences(context)
        return prefs.getBoolean("kPreferenceAllowAnalytics", true)
    }

    /**
     * Passing null removes the key, so a later stringWithName returns "" again.
     */
    private fun setString(forName: String, value: String?, context: Context) {
        getPreferences(context).edit().putString(forName, value).apply()
    }

    private fun setInt(forName: String, value: Int, context: Context) {
        getPreferences(context).edit().putInt(forName, value).apply()
    }

    private fun setLong(forName: String, value: Long, context: Context) {
        getPreferences(context).edit().putLong(forName, value).apply()
    }

    private fun setBool(value: Boolean, context: Context) {
        getPreferences(context).edit().putBoolean("kPreferenceAllowAnalytics", value).apply()
    }

    /**
     * Defaults to true until the kshouldSimulateAppPurchases key is written.
     */
    @JvmStatic
    fun shouldSimulateAppPurchases(context: Context): Boolean {
        return getPreferences(context).getBoolean("kshouldSimulateAppPurchases", true)
    }

    /**
     * Every accessor opens the app's default preferences file, so all keys here share one
     * namespace with any other code using that file.
     */
    private fun getPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Defaults to false until setTwixlPreviewPublication stores a value.
     */
    @JvmStatic
    fun isTwixlPreviewPublication(context: Context): Boolean {
        return getPreferences(context).getBoolean("twxPreviewPublication", false)
    }

    @JvmStatic
    fun setTwixlPreviewPublication(value: Boolean, context: Context) {
        getPreferences(context).edit().putBoolean("twxPreviewPublication", value).apply()
    }
}
