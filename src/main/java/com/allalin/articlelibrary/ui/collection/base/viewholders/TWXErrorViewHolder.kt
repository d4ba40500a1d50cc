package com.allalin.articlelibrary.ui.collection.base.viewholders

import android.content.Context
import android.widget.RelativeLayout

import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder

/**
 * Empty cell for a view type the collection adapter does not know.
 */
class TWXErrorViewHolder(view: RelativeLayout, context: Context) : TWXBaseViewHolder<RelativeLayout>(context, view)
