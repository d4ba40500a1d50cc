/*
 * Counts app launches in private preferences and, when a project allows it, shows a dialog asking
 * the user to rate the app. configureWithProject must run once per launch and hands its editor to
 * showRateDialog, whose rate and no-thanks buttons set the dont-show-again flag through it. Once
 * that flag is set, launches stop being counted.
 */
package com.allalin.articlelibrary.util.apprater

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger

/**
 * Asks the user to rate the app in the store: on request (tp-appstore-rating) or, when the project
 * asks for it, once the app has been launched often enough over enough days.
 */
object TWXAppRater {

    private const val PREFERENCES = "twx_app_rater"
    private const val DONT_SHOW_AGAIN = "dontshowagain"
    private const val LAUNCH_COUNT = "launch_count"
    private const val FIRST_LAUNCH = "date_firstlaunch"
    private const val DAYS_UNTIL_PROMPT = 3
    private const val LAUNCHES_UNTIL_PROMPT = 7

    /**
     * Counts this launch; the prompt shows only for a project that asks for it and only from an activity.
     */
    @JvmStatic
    fun configureWithProject(project: TWXProject?, context: Context) {
        val prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // Once the flag is set, no launch is counted and this path never shows the dialog again.
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) return
        val editor = prefs.edit()
        val launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1
        editor.putLong(LAUNCH_COUNT, launchCount)
        var firstLaunch = prefs.getLong(FIRST_LAUNCH, 0)
        // Zero means no first launch is stored yet, so the first call records the current time.
        if (firstLaunch == 0L) {
            firstLaunch = System.currentTimeMillis()
            editor.putLong(FIRST_LAUNCH, firstLaunch)
        }
        editor.apply()
        // Example: the seventh launch at least 3 days (259,200,000 ms) after the first shows the
        // dialog. The count keeps growing, so every later launch shows it too until a button sets
        // the flag, while "later" sets nothing.
        if (project != null && project.promptForAppStoreRating && context is Activity
            && launchCount >= LAUNCHES_UNTIL_PROMPT
            && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, editor)
        }
    }

    @JvmStatic
    fun showRateDialog(activity: Activity, editor: SharedPreferences.Editor?) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.rate_app_title)
            .setMessage(R.string.rate_app_message)
            .setPositiveButton(R.string.rate_app_rate) { _, _ ->
                editor?.putBoolean(DONT_SHOW_AGAIN, true)?.apply()
                // If the store view cannot be started, the failure is logged and the flag stays
                // set.
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                } catch (e: Exception) {
                    TWXLogger.error(e)
                }
            }
            .setNeutralButton(R.string.rate_app_later, null)
            .setNegativeButton(R.string.rate_app_no_thanks) { _, _ ->
                editor?.putBoolean(DONT_SHOW_AGAIN, true)?.apply()
            }
            .show()
    }
}
