/*
 * Holds the reader's display settings and lazily loads the PDF they point to. The public
 * constructor takes its default colours from app resources. The Parcel constructor and
 * writeToParcel move every setting except the loaded document between components, so their field
 * orders must stay identical. On its first call, getDoc reads the file at path into memory and
 * opens it with the password. It then fills in the title and two-up mode from the document when
 * they were not supplied. isTwoUp() and getTitle() throw until a value has been supplied or
 * derived.
 */
package com.allalin.pdflibrary.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.foxit.sdk.PDFException
import com.foxit.sdk.common.Progressive
import com.foxit.sdk.pdf.PDFDoc
import com.allalin.pdflibrary.R
import com.allalin.pdflibrary.handler.TWXPdfIHandler
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

//intern class to handle all the pdf library configurations
class TWXPdfReaderOptions : Parcelable {
    val path: String?
    private var title: String?
    private var doc: TWXPdfContainer? = null
    var password: String?
        private set
    /**
     * Result of the last load attempt. It starts true before any load, and getDoc skips deriving
     * the title and two-up mode when it is false.
     */
    var isDocInited = true
        private set
    /**
     * Tri-state where null means not yet known; it is set only by a successful load or by reading
     * a parcel.
     */
    private var isTwoUp: Boolean? = null

    @ColorInt
    var toolbarColor: Int
    var toolbarTextColor: Int
    /**
     * Starts from the same colour resource as the toolbar text colour.
     */
    var toolbarIconTintColor: Int

    @ColorInt
    var backgroundColor: Int

    @ColorInt
    var focusBackground: Int
    var page = 0

    var isToolbarVisible = true
    var isToolbarSearchButtonVisible = true
    var isToolbarShareButtonVisible = true
    var isToolbarOverviewButtonVisible = true
    var isToolbarTableOfContentVisibe = true
    var titleSize = 0f
    var titleTypefacePath: String? = null
    var handler: TWXPdfIHandler? = null
    private var showBackButton = true

    /**
     * context must not be null, since it is dereferenced right away to read the default colours.
     */
    constructor(context: Context?, pathname: String?, title: String?, password: String?) {
        this.path = pathname
        this.title = title
        this.password = password
        toolbarColor = ContextCompat.getColor(context!!, R.color.toolbarColor)
        backgroundColor = ContextCompat.getColor(context, R.color.background)
        focusBackground = ContextCompat.getColor(context, R.color.focusColor)
        toolbarTextColor = ContextCompat.getColor(context, R.color.textToolbar)
        toolbarIconTintColor = ContextCompat.getColor(context, R.color.textToolbar)
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side makes
     * values land in the wrong fields.
     */
    private constructor(parcel: Parcel) {
        path = parcel.readString()
        title = parcel.readString()
        isToolbarVisible = parcel.readByte().toInt() != 0
        toolbarColor = parcel.readInt()
        toolbarTextColor = parcel.readInt()
        toolbarIconTintColor = parcel.readInt()
        isToolbarSearchButtonVisible = parcel.readByte().toInt() != 0
        isToolbarShareButtonVisible = parcel.readByte().toInt() != 0
        isToolbarOverviewButtonVisible = parcel.readByte().toInt() != 0
        isToolbarTableOfContentVisibe = parcel.readByte().toInt() != 0
        backgroundColor = parcel.readInt()
        // Decodes the tri-state two-up byte: 0 gives null, 1 gives true, and 2 gives false.
        val b = parcel.readByte().toInt()
        isTwoUp = if (b == 0.toByte().toInt()) null else b == 1.toByte().toInt()
        password = parcel.readString()
        focusBackground = parcel.readInt()
        page = parcel.readInt()
        titleSize = parcel.readFloat()
        titleTypefacePath = parcel.readString()
        // The handler travels as a Parcelable, so a handler that does not implement Parcelable
        // fails the cast in writeToParcel.
        handler = parcel.readParcelable<Parcelable>(TWXPdfIHandler::class.java.classLoader) as TWXPdfIHandler?
        showBackButton = parcel.readByte().toInt() == 1
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(title)
        if (isToolbarVisible)
            dest.writeByte(1.toByte())
        else
            dest.writeByte(0.toByte())
        dest.writeInt(toolbarColor)
        dest.writeInt(toolbarTextColor)
        dest.writeInt(toolbarIconTintColor)
        if (isToolbarSearchButtonVisible)
            dest.writeByte(1.toByte())
        else
            dest.writeByte(0.toByte())
        if (isToolbarShareButtonVisible)
            dest.writeByte(1.toByte())
        else
            dest.writeByte(0.toByte())
        if (isToolbarOverviewButtonVisible)
            dest.writeByte(1.toByte())
        else
            dest.writeByte(0.toByte())
        if (isToolbarTableOfContentVisibe)
            dest.writeByte(1.toByte())
        else
            dest.writeByte(0.toByte())
        dest.writeInt(backgroundColor)
        // Two-up is written as 0 for unknown, 1 for true and 2 for false, so that null survives
        // the round trip.
        if (isTwoUp == null)
            dest.writeByte(0.toByte())
        else if (isTwoUp!!)
            dest.writeByte(1.toByte())
        else
            dest.writeByte(2.toByte())
        dest.writeString(password)
        dest.writeInt(focusBackground)
        dest.writeInt(page)
        dest.writeFloat(titleSize)
        dest.writeString(titleTypefacePath)
        dest.writeParcelable(handler as Parcelable?, flags)
        if (showBackButton)
            dest.writeByte(1.toByte())
        else
            dest.writeByte(0.toByte())
        // Writing also drops the cached document, so the next getDoc call on this instance reloads
        // the file.
        doc = null
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Forces a reload: with the cache cleared, getDoc reads and opens the file again.
     */
    fun cleanDoc(): PDFDoc? {
        doc = null
        return getDoc()
    }

    /**
     * Returns the cached document, or attempts a load when there is none. A PDFException from
     * loading goes to handler, while an IOException is only printed, and both leave the result
     * null. After a successful load, a missing title is taken from TWXPdfDocHelper using the
     * document and path.
     */
    fun getDoc(): PDFDoc? {
        if (doc == null) {
            try {
                isDocInited = initDoc()
            } catch (e: PDFException) {
                isDocInited = false
                doc = null
                if (handler != null)
                    handler!!.onPDFException(e, null)
            } catch (e: IOException) {
                isDocInited = false
                doc = null
                e.printStackTrace()
            }
            try {
                if (title == null && isDocInited)
                    title = TWXPdfDocHelper.getTitle(doc!!.doc, path)
                if (isTwoUp == null && isDocInited)
                    isTwoUp = TWXPdfDocHelper.getOptimalViewMode(doc!!.doc) == 1
            } catch (e: PDFException) {
                handler?.onPDFException(e, null)
            }
        }
        return if (doc != null) doc!!.doc else null
    }

    /**
     * Throws until two-up has been resolved by a successful load or restored from a parcel.
     */
    fun isTwoUp(): Boolean {
        return isTwoUp ?: throw RuntimeException("INITIALIZE DOC before getting the thow up")
    }

    /**
     * Returns false without throwing when path is null or the file does not exist, so getDoc sees
     * a failed load rather than an exception.
     */
    @Throws(PDFException::class, IOException::class)
    private fun initDoc(): Boolean {
        if (path == null) return false
        val file = File(path)
        if (!file.exists()) return false
        // The whole file is buffered in memory, and its Long length is converted to Int for the
        // array size.
        val buffer = ByteArray(file.length().toInt())
        val bin = BufferedInputStream(FileInputStream(file))
        bin.read(buffer, 0, buffer.size)
        bin.close()
        doc = TWXPdfContainer(buffer, path)
        // The password load step is skipped when the container's document reports itself empty.
        if (!doc!!.doc.isEmpty) {
            // A null password is passed to the loader as an empty one.
            val progressive: Progressive = doc!!.doc.startLoad((password ?: "").toByteArray(), false, null)
            // keep resuming while the loader reports that it is not finished yet
            var success = 1
            while (success == 1) success = progressive.resume()
            // A final status of 0 counts as a failed load; any other status that ends the loop
            // counts as loaded.
            if (success == 0) return false
        }
        // A helper result of 1 selects two-up mode, and any other value selects single-page mode.
        isTwoUp = TWXPdfDocHelper.getOptimalViewMode(doc!!.doc) == 1
        return true
    }

    fun getTitle(): String {
        // Throws if no title was given and getDoc has not yet derived one.
        return title ?: throw RuntimeException("First initialize the doc before getting the title")
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setShowBackButton(showBackButton: Boolean) {
        this.showBackButton = showBackButton
    }

    fun showBackButton(): Boolean {
        return showBackButton
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TWXPdfReaderOptions?> =
            object : Parcelable.Creator<TWXPdfReaderOptions?> {
                override fun createFromParcel(parcel: Parcel): TWXPdfReaderOptions? {
                    return TWXPdfReaderOptions(parcel)
                }

                override fun newArray(size: Int): Array<TWXPdfReaderOptions?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
