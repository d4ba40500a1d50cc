/*
 * Base for data-binding view models: bindable reviewer and debug flags, and an animatedVisibility
 * adapter that fades views over 500 ms. The view's R.id.finalVisibility tag holds a running fade's
 * target visibility, set on start and cleared on end.
 */
package com.allalin.articlelibrary.ui.viewmodel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.BindingAdapter
import com.allalin.articlelibrary.BuildConfig
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.kits.TWXDebugKit

open class TWXBaseViewModel : BaseObservable() {
  companion object {
    @JvmStatic
    @BindingAdapter("animatedVisibility")
    fun setVisibility(view: View, visibility: Int) {
      // The tag holds the visibility a running animation will end with
      val finalVisibility = view.getTag(R.id.finalVisibility) as? Int
      // Skips a bind that repeats a running fade's target so that fade is not restarted; a null
      // tag means no fade is running.
      if (finalVisibility == null || finalVisibility != visibility) {
        //start animation
        val _visible = visibility == View.VISIBLE
        // Shown first so a fade-in can be seen; GONE or INVISIBLE is applied only once a fade-out
        // ends uncancelled.
        view.visibility = View.VISIBLE
        val animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.alpha, if (_visible) 1f else 0f)
        animator.duration = 500L
        // A newer fade on this view's alpha cancels this one rather than running alongside it.
        animator.setAutoCancel(true)
        animator.addListener(object : AnimatorListenerAdapter() {
          private var isCanceled = false

          override fun onAnimationStart(animation: Animator) {
            view.setTag(R.id.finalVisibility, visibility)
          }

          override fun onAnimationCancel(animation: Animator) {
            isCanceled = true
          }

          override fun onAnimationEnd(animation: Animator) {
            view.setTag(R.id.finalVisibility, null)
            if (!isCanceled) {
              view.visibility = visibility
            }
          }
        })
        animator.start()
      }
    }

  }

  @get:Bindable
  val isReviewer: Boolean
    get() {
      return BuildConfig.TWX_REVIEWER_MODE == "true"
    }

  @get:Bindable
  val isDebug: Boolean
    get() {
      return TWXDebugKit.isDebugMode()
    }
}
