/*
 * Base for view models bound to an Activity, giving subclasses string-resource lookup through that
 * activity.
 */
package com.allalin.articlelibrary.ui.viewmodel

import android.app.Activity
import androidx.annotation.StringRes
import androidx.databinding.ObservableField
import com.allalin.articlelibrary.data.room.models.TWXProject

abstract class TWXBaseActivityViewModel<T : Activity> constructor(project: TWXProject?, private val activity: T?): TWXBaseViewModel() {
  init {
    ObservableField<TWXProject>().set(project)
  }

  protected fun getString(@StringRes stringId: Int): String {
    // Requires a non-null activity; with null this throws NullPointerException.
    return activity!!.getString(stringId)
  }
}
