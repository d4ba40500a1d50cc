/*
 * Lets a screen's code change the shown fragment and the title without depending on the hosting
 * activity's class.
 */
package com.allalin.articlelibrary.ui.viewmodel

import android.os.Bundle

/**
 * Implemented by the activity that hosts the dialog fragments; fragments and their view models
 * switch screens and set the title through it.
 */
interface TWXFragmentSwitcher {
    val currentFragmentId: Int

    fun switchFragment(fragmentId: Int, transitionAction: String?, custom: Bundle?)

    fun updateTitle(title: String?)
}
