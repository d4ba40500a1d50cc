/*
 * Checks under Robolectric that building TWXPdfGenerateImages on the test application fails
 * instead of giving an object.
 */
package com.allalin.pdflibrary.util

import android.app.Application
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXPdfGenerateImagesTest {
    @Test
    fun refusesToStartWithoutTheLicensedLibrary() {
        // the native "rdk" library is not there on the JVM; where it is, Library.initialize refuses the key
        assertThrows(Throwable::class.java) { TWXPdfGenerateImages(RuntimeEnvironment.getApplication()) }
    }
}
