/*
 * Supplies the Material Components light, minimum-width dialog theme.
 */
package com.allalin.articlelibrary.kits

import com.allalin.articlelibrary.R
import kotlin.jvm.JvmStatic

object TWXThemeKit {

    //region Dialog
    @JvmStatic
    fun dialogTheme(): Int {
        return R.style.Theme_MaterialComponents_Light_Dialog_MinWidth
    }

}
