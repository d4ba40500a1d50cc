/*
 * Plain text label using the base font at 14sp.
 */
package com.allalin.articlelibrary.ui.base

import android.content.Context
import android.text.TextUtils

import androidx.appcompat.widget.AppCompatTextView

import com.allalin.articlelibrary.kits.TWXFontKit

class TWXLabel(context: Context?, text: String?) : AppCompatTextView(context!!) {
    init {
        this.text = text
        textSize = 14f
        setTypeface(null, TWXFontKit.baseFontTypeFace())
        // Overlong text is cut in the middle, keeping its start and end.
        ellipsize = TextUtils.TruncateAt.MIDDLE
    }
}
