package com.allalin.articlelibrary.ui.activities.base

/**
 * Actions of the toolbar items that TWXActivityKit.onOptionsItemSelected hands back to the activity.
 */
interface TWXMenuItemsClickListener {

    fun forceFullReloadWithHUD()

    fun onDetailPageHideTOC()

    fun onDetailPageToggleTOC()
}
