/*
 * Collects device facts for the app: a persistent per-install identifier, screen size and class,
 * install date and source, model and SIM state. Screen sizes come from the real display metrics,
 * and the portrait helpers take the shorter side as width and the longer side as height whatever
 * the current orientation. Density is read once and kept in the object for the process lifetime.
 * Several lookups log or swallow failures and return a fallback (0, 64 or an empty string) instead
 * of throwing.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import androidx.appcompat.R
import androidx.preference.PreferenceManager
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min

object TWXDeviceKit {
    /**
     * 0 means not yet read; getDensity fills it from the first context it gets and never refreshes
     * it.
     */
    private var density = 0f
    private val statusBarHeight = -1
    private val navigationBarHeight = -1

    @JvmStatic
	fun getUUID(c: Context): String? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(c)
        var uuid = prefs.getString("uuid", "")
        if (TextUtils.isEmpty(uuid)) {
            val editor = prefs.edit()
            uuid = md5(
                Settings.Secure.getString(
                    c.contentResolver,
                    Settings.Secure.ANDROID_ID
                ) + c.packageName
            )
            editor.putString("uuid", uuid)
            editor.putLong("install_date", System.currentTimeMillis() / 1000)
            editor.apply()
        }
        return uuid
    }

    /**
     * Returns the 32-character hex MD5 digest of the UTF-8 bytes, or null if the algorithm is
     * unavailable.
     */
    private fun md5(s: String): String? {
        var hexString: String? = null
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(s.toByteArray(Charsets.UTF_8))
            val messageDigest = digest.digest()
            val hexStringBuffer = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Each byte becomes exactly two hex digits, so leading zeros are kept.
                hexStringBuffer.append(String.format(Locale.ENGLISH, "%02X", aMessageDigest))
            }
            hexString = hexStringBuffer.toString().lowercase(Locale.getDefault())
        } catch (e: NoSuchAlgorithmException) {
            TWXLogger.error(e)
        }
        return hexString
    }

    @JvmStatic
	fun getDensity(context: Context): Float {
        if (density == 0f) {
            density = context.resources.displayMetrics.density
        }
        return density
    }

    //
    // These functions returns dp instead of device pixels
    //
    @JvmStatic
	fun getScreenWidthPortraitAsScaledPixels(context: Context): Int {
        // Short side divided by density, truncated; for example, 1080 px at density 3.0 gives 360.
        return (min(getScreenWidth(context), getScreenHeight(context)) / getDensity(context)).toInt()
    }

    @JvmStatic
	fun getScreenHeightPortraitAsScaledPixels(context: Context): Int {
        return (max(getScreenWidth(context), getScreenHeight(context)) / getDensity(context)).toInt()
    }

    fun getScreenWidthPortrait(context: Context): Int {
        return min(getScreenWidth(context), getScreenHeight(context))
    }

    fun getScreenHeightPortrait(context: Context): Int {
        return max(getScreenWidth(context), getScreenHeight(context))
    }

    @JvmStatic
	fun getActionBarHeight(context: Context): Int {
        // The fallback 64 is kept only if the lookup or conversion throws, and it is then returned
        // without conversion.
        var actionBarHeight = 64
        try {
            actionBarHeight =
                context.resources.getDimension(R.dimen.abc_action_bar_default_height_material)
                    .toInt()
            actionBarHeight = TWXPixelKit.deviceToScaledPixel(actionBarHeight.toFloat(), context)
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
        return actionBarHeight
    }

    @JvmStatic
	fun isPortrait(context: Context): Boolean = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    @JvmStatic
	fun isTablet(context: Context): Boolean {
        // Read from a bool resource, so the answer depends on which resource qualifier matched the
        // device.
        return context.resources.getBoolean(com.allalin.articlelibrary.R.bool.isTablet)
    }

    @JvmStatic
	fun isPhone(context: Context): Boolean {
        return !isTablet(context)
    }

    @JvmStatic
	fun twxDeviceType(context: Context): String {
        val screenWidthPortrait = getScreenWidthPortrait(context)
        val screenHeightPortrait = getScreenHeightPortrait(context)
        var result = ""
        result = if (isTablet(context)) {
            if ((screenWidthPortrait) >= 800 && (screenHeightPortrait) >= 1280) "android10" else "android7"
        } else {
            if ((screenWidthPortrait) >= 1080 && (screenHeightPortrait) >= 1920) "phone_l" else if ((screenWidthPortrait) >= 720 && (screenHeightPortrait) >= 1280) "phone_m" else "phone_s"
        }
        return result
    }

    //
    //  The following functions including the status bar height
    //
    @JvmStatic
	fun getScreenHeight(context: Context): Int {
        val result: Int
        val display = getDisplay(context)
        result = if (display != null) {
            val metrics = DisplayMetrics()
            display.getRealMetrics(metrics)
            metrics.heightPixels
        } else {
            0
        }
        return result
    }

    @JvmStatic
	fun getScreenWidth(context: Context): Int {
        val result: Int
        val display = getDisplay(context)
        result = if (display != null) {
            val metrics = DisplayMetrics()
            display.getRealMetrics(metrics)
            metrics.widthPixels
        } else {
            0
        }
        return result
    }

    /**
     * Uses Context.display on API 30 and above, and the WindowManager default display below that;
     * any exception, such as from a context not tied to a display, is logged and yields null.
     */
    private fun getDisplay(context: Context): Display? {
        var display: Display? = null
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                display = context.display
            } else {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                display = windowManager.defaultDisplay
            }
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
        return display
    }

    @JvmStatic
	fun twxInstallDate(context: Context): String? {
        try {
            return (context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime / 1000L).toString()
        } catch (e: Exception) {
            TWXLogger.error("Failed to get install date", e)
        }
        return ""
    }

    @JvmStatic
	fun getDistributionInfo(context: Context): String {
        try {
            val distributionInfo = getInstallerPackageName(context)
            if (!distributionInfo.isNullOrEmpty()) {
                return distributionInfo
            }
        } catch (ignored: Throwable) {
        }
        return ""
    }

    /**
     * API 30 and above read the install source info; older versions fall back to the deprecated
     * direct query.
     */
    private fun getInstallerPackageName(context: Context): String? {
        val packageName = context.packageName
        return if (Build.VERSION.SDK_INT >= 30) {
            context.packageManager.getInstallSourceInfo(packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(packageName)
        }
    }

    @JvmStatic
	fun twxDeviceModel(): String {
        return Build.MANUFACTURER + " " + Build.MODEL
    }

    /**
     * Returns a status
     * @param context Context
     * @return Boolean TRUE if there is a SIM card available.
     */
    @JvmStatic
	fun isTelephonyEnabled(context: Context): Boolean {
        // True only when the SIM is in the ready state; an absent, locked or otherwise not-ready
        // SIM gives false.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telephonyManager.simState == TelephonyManager.SIM_STATE_READY
    }
}
