/*
 * Holds what every dialog fragment's view model shares: the project, in an observable field that
 * bindings can watch, plus the hosting activity, the fragment and the switcher that moves between
 * screens.
 */
package com.allalin.articlelibrary.ui.viewmodel

import android.app.Activity
import androidx.annotation.StringRes
import androidx.databinding.ObservableField
import com.allalin.articlelibrary.data.room.models.TWXProject

/**
 * Base of the view models of the dialog fragments: keeps the project, the hosting activity, the
 * fragment and the switcher that changes the shown fragment.
 */
abstract class TWXBaseFragmentViewModel<T> constructor(project: TWXProject?, protected val activity: Activity, protected val fragment: T?, protected val switcher: TWXFragmentSwitcher) : TWXBaseViewModel() {
    /**
     * Starts with the project passed to the constructor, which may be null.
     */
    val project = ObservableField<TWXProject>()

    init {
        this.project.set(project)
    }

    protected fun getString(@StringRes stringId: Int, vararg formatArgs: Any?): String {
        return activity.getString(stringId, *formatArgs)
    }
}
