/*
 * A placeholder view holder that shows a centered text message on a half-transparent gray
 * background when an element cannot be shown. On bind it displays the message passed at
 * construction or, if there is none, a line naming the element's class; the other callbacks do
 * nothing and getId returns a fixed "ERROR".
 */
package com.allalin.pageslibrary.viewholders.error

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder

class TWXErrorViewHolder : TWXBaseArticleViewHolder<TextView, TWXTwixlElement> {
    private var errorMessage : String? = null

    /**
     * This constructor leaves errorMessage null, so onBind always falls back to the class-name
     * text.
     */
    constructor( context: Context ) : super( context, TextView(context) ){
        itemView.setBackgroundColor(Color.argb(125, 125, 125, 125))
        baseView?.gravity = Gravity.CENTER
    }
    constructor( context: Context, errorMessage : String? ) : super( context, TextView(context) ){
        this.errorMessage = errorMessage
        itemView.setBackgroundColor(Color.argb(125, 125, 125, 125))
        baseView!!.gravity = Gravity.CENTER
    }

    override fun onBind(element: TWXTwixlElement?, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        super.onBind(element, adapter, showDebugInfo)
        errorMessage?.let {
            baseView!!.text = it
        } ?: run {
            // With a null element the template renders as "null holder does not exist".
            baseView!!.text = "${if(element!=null) element::class.java.simpleName else null} holder does not exist"
        }
    }

    override fun onUnBind() {
    }

    override fun onEndRescale() {
    }

    override fun onStartRescale() {
    }

    override fun onReset(animated: Boolean, sender: Any?) {
    }

    override fun onDestroy() {
    }

    override fun getId(): String {
        return "ERROR"
    }


    override fun onBackgroundIsLoaded() {
    }

    override fun onPause() {
    }

    override fun onResume() {
    }
}
