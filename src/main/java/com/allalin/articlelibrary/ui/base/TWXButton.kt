/*
 * Builds a plain text button with the app tint color, a bold 14sp base font and a 300 by 44 scaled
 * size.
 */
package com.allalin.articlelibrary.ui.base

import android.content.Context

import androidx.appcompat.widget.AppCompatButton

import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXFontKit
import com.allalin.articlelibrary.kits.TWXPixelKit

class TWXButton(context: Context?, label: String?) : AppCompatButton(context!!) {
    init {
        text = label
        setTextColor(TWXReaderSettings.appTintColor())
        textSize = 14f
        setTypeface(null, TWXFontKit.boldBaseFontTypeFace())
        width = TWXPixelKit.scaledPixel(300f, context!!)
        height = TWXPixelKit.scaledPixel(44f, context)
        // Resource id 0 clears the default button background, so only the tinted label shows.
        setBackgroundResource(0)
    }
}
