/*
 * Build checks for the app module's generated BuildConfig. isDebugMode reads its DEBUG flag, and
 * isDeveloperMode compares its build type name with "debug".
 */
package com.allalin.articlelibrary.kits

import com.allalin.twixlreader.BuildConfig

object TWXDebugKit {

    /** A debug build of the app. */
    @JvmStatic
    fun isDebugMode(): Boolean {
        return BuildConfig.DEBUG
    }

    /** A build made by the developers themselves (build type "debug"). */
    @JvmStatic
    fun isDeveloperMode(): Boolean {
        return BuildConfig.BUILD_TYPE == "debug"
    }
}
