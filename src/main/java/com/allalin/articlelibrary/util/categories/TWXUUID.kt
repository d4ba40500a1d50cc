/*
 * Makes random identifiers as 36-character upper-case UUID strings, cased with a fixed locale so
 * the device locale cannot change them.
 */
package com.allalin.articlelibrary.util.categories

import java.util.Locale
import java.util.UUID

object TWXUUID {

    /** A new random UUID in upper case, e.g. "0B4C6A5E-...". */
    @JvmStatic
    fun UUIDString(): String {
        return UUID.randomUUID().toString().uppercase(Locale.US)
    }
}
