/*
 * Toggles a menu item and dims its icon to alpha 80 of 255 when disabled.
 */
package com.allalin.articlelibrary.kits

import android.view.MenuItem

object TWXMenuItemKit {

    fun setEnabled(menuItem: MenuItem, enabled: Boolean) {
        menuItem.isEnabled = enabled
        if (enabled) {
            menuItem.icon!!.alpha = 255
        } else {
            menuItem.icon!!.alpha = 80
        }
    }

}
