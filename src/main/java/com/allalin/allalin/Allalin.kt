/*
 * Pure string helpers. The name and extension functions all start from fileBaseName, which strips
 * the fragment, then the query, then the folders.
 */
package com.allalin.allalin

import java.util.Locale

/**
 * File name and size helpers shared by the libraries.
 */
object Allalin {

    /** The last path component of a path or URL, without query or fragment: "a/b/c.pdf?x=1" gives "c.pdf". */
    @JvmStatic
    fun fileBaseName(path: String): String {
        // Trailing slashes are removed first, so "a/b/" gives "b".
        return path.substringBefore('#').substringBefore('?').trimEnd('/').substringAfterLast('/')
    }

    /** The file name without its extension: "a/b/c.pdf" gives "c". */
    @JvmStatic
    fun fileBaseNameWithoutExtension(path: String): String {
        val name = fileBaseName(path)
        val dot = name.lastIndexOf('.')
        // With dot > 0, a leading dot counts as part of the name, so ".profile" keeps its whole
        // name and fileExt gives "" for it.
        return if (dot > 0) name.substring(0, dot) else name
    }

    /** The extension without its dot, or "" when there is none: "a/b/c.pdf" gives "pdf". */
    @JvmStatic
    fun fileExt(path: String?): String {
        val name = fileBaseName(path ?: "")
        val dot = name.lastIndexOf('.')
        return if (dot > 0) name.substring(dot + 1) else ""
    }

    /** A readable size: 12345678 gives "11.77 MB". */
    @JvmStatic
    fun formatFileSize(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = bytes / 1024.0
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // For 12345678 bytes: 12345678 / 1024 = 12056.33, which is at least 1024, so one more
        // division gives 11.77 and the unit MB.
        return String.format(Locale.US, "%.2f %s", value, units[unit])
    }
}
