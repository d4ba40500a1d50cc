/*
 * Runs the upgrade's completion callback on the activity's UI thread.
 */
package com.allalin.articlelibrary.ui.activities

internal class UpgradeCallbackRunnable(private val parentClass: UpgradeRunnable) : Runnable {

    override fun run() {
        parentClass.activity.runOnUiThread { parentClass.callback.callback() }
    }
}
