/*
 * Runnable that replaces a TextView's text with a debug label made from a holder's class name and
 * a layout's current size and elevation.
 */
package com.allalin.pageslibrary.viewholders.base

import android.widget.RelativeLayout
import android.widget.TextView

class TWXBaseViewHolderTextUpdater(private val tv: TextView, baseView: TWXBaseViewHolder<*>, private val layout: RelativeLayout) : Runnable {
    private val base: TWXBaseViewHolder<*> = baseView


    override fun run() {
        if (tv.text != null) {
            // substring(3, 6) takes name characters 3 to 5, so a holder named TWXButtonViewHolder
            // gives "But".
            tv.text = "${base.javaClass.simpleName.substring(3, 6)}-${layout.width}x${layout.height}e:${layout.elevation}"
        }
    }

}
