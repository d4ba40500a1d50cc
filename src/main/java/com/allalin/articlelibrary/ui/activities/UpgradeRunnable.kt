/*
 * Calls TWXFileKit.moveEverythingToData, then posts UpgradeCallbackRunnable, so the completion
 * callback runs only after the move returns.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.kits.TWXFileKit

internal class UpgradeRunnable(val activity: TWXProjectActivity, val callback: TWXCallback) : Runnable {

    override fun run() {
        TWXFileKit.moveEverythingToData(this.activity.context!!)
        this.activity.handler.post(UpgradeCallbackRunnable(this))
    }
}
