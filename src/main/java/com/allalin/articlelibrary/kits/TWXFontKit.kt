/*
 * Loads typefaces from font files on disk and keeps each one in a map keyed by path, so later
 * requests for the same path reuse it; it also holds default font sizes and style constants.
 */
package com.allalin.articlelibrary.kits

import android.graphics.Typeface
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.util.HashMap

@Suppress("unused")
object TWXFontKit {
    const val kDefaultFontSize = 14f
    const val kDefaultTitleFontSize = 17f
    /**
     * Entries are never removed, and a path that fails to load is not stored, so it is retried on
     * the next call.
     */
    private val fonts = HashMap<String, Typeface>()

    @JvmStatic
    fun getFontFromPath(path: String): Typeface? {
        return try {
            if (fonts[path] != null) {
                fonts[path]
            } else if (TWXFileKit.fileExists(path)) {
                val typeface =
                    Typeface.createFromFile(path)
                fonts[path] = typeface
                typeface
            } else {
                null
            }
        } catch (e: Exception) {
            // The exception is only logged, so callers get null here, just as for a missing file.
            TWXLogger.error("Failed to get font from path: $path")
            null
        }
    }

    @JvmStatic
    fun baseFontTypeFace(): Int {
        return Typeface.NORMAL
    }

    @JvmStatic
    fun boldBaseFontTypeFace(): Int {
        return Typeface.BOLD
    }
}
