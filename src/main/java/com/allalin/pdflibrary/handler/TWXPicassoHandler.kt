/*
 * Serves PDF pages and image files to Picasso as bitmaps rendered on the calling thread.
 * canHandleRequest picks the requests; load branches on the extension; renderPage or renderTile
 * sizes the output; and render draws the page through the PDF library, while images share the tile
 * math using a canvas. One shared instance keeps the last document open, and load and destroyLast
 * share the instance lock, so they never overlap.
 */
package com.allalin.pdflibrary.handler

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import com.foxit.sdk.PDFException
import com.foxit.sdk.common.Progressive
import com.foxit.sdk.common.Renderer
import com.foxit.sdk.pdf.PDFDoc
import com.foxit.sdk.pdf.PDFPage
import com.allalin.pdflibrary.models.TWXPdfContainer
import com.allalin.pdflibrary.models.TWXPdfPageHelper
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Picasso handler for PDF pages: `<file.pdf>?page=N&password=P` gives the whole page (sized to the
 * request when it has one), and `<file.pdf>?handle_by_twixl=true&page=N&splitwidth=..&splitheight=..
 * &parentWidth=..&parentHeight=..&x=..&y=..&horizontalTimes=..&verticalTimes=..&scale=..` gives tile
 * (x, y) of the page drawn at parentWidth x parentHeight. An image file by its bare path is served
 * the same way: whole, or as a tile with the same parameters. The last opened document is kept open
 * for the next request until destroyLast.
 */
class TWXPicassoHandler private constructor() : RequestHandler() {

    /**
     * The open document, along with the path and password it was opened with; it is reused while
     * both match.
     */
    private var lastDoc: PDFDoc? = null
    private var lastPath: String? = null
    private var lastPassword: String? = null

    override fun canHandleRequest(data: Request): Boolean {
        val uri: Uri = data.uri ?: return false
        return uri.isHierarchical && (uri.scheme == null || uri.scheme == "file") && uri.path != null
                && if (uri.path!!.endsWith(".pdf", true)) uri.getQueryParameter("page") != null else uri.scheme == null
    }

    /**
     * Synchronized because Picasso may call load from several threads while lastDoc is shared.
     */
    @Synchronized
    @Throws(IOException::class)
    override fun load(request: Request, networkPolicy: Int): Result {
        val uri = request.uri
        if (!uri.path!!.endsWith(".pdf", true)) return Result(loadImage(uri), Picasso.LoadedFrom.DISK)
        val pageIndex = uri.getQueryParameter("page")!!.toInt()
        try {
            // A missing password is read as the empty string, which is also what the cache
            // compares.
            val doc = openDoc(uri.path!!, uri.getQueryParameter("password") ?: "")
            val page = TWXPdfPageHelper.loadPage(doc, pageIndex, PDFPage.e_ParsePageNormal)
                ?: throw IOException("page $pageIndex could not be parsed")
            // Tile mode is chosen only by the presence of splitwidth.
            val bitmap = if (uri.getQueryParameter("splitwidth") != null) renderTile(uri) { w, h, l, t, pw, ph -> render(page, w, h, l, t, pw, ph) } else renderPage(page, request)
            return Result(bitmap, Picasso.LoadedFrom.DISK)
        } catch (e: PDFException) {
            // Wrapped so that Picasso treats library failures as ordinary load errors.
            throw IOException(e)
        }
    }

    private fun renderPage(page: PDFPage, request: Request): Bitmap {
        var scale = 1f
        if (request.hasSize()) {
            // An Int divided by a Float gives a Float scale. Example: a 600x800 page with a target
            // of 300x0 gives sx 0.5 and sy Float.MAX_VALUE, so 300x400; with no target size it is
            // drawn at 600x800.
            val sx = if (request.targetWidth > 0) request.targetWidth / page.width else Float.MAX_VALUE
            val sy = if (request.targetHeight > 0) request.targetHeight / page.height else Float.MAX_VALUE
            scale = min(sx, sy)
        }
        // Kept at one pixel or more, since a bitmap cannot be created with a zero side.
        val width = (page.width * scale).roundToInt().coerceAtLeast(1)
        val height = (page.height * scale).roundToInt().coerceAtLeast(1)
        return render(page, width, height, 0, 0, width, height)
    }

    private fun loadImage(uri: Uri): Bitmap {
        // decodeStream returns null for a file it cannot read as an image, which becomes an
        // IOException.
        val image = File(uri.path!!).inputStream().use { BitmapFactory.decodeStream(it) } ?: throw IOException("${uri.path} is no image")
        if (uri.getQueryParameter("splitwidth") == null) return image
        return renderTile(uri) { width, height, left, top, parentWidth, parentHeight ->
            val tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The whole image is stretched over the parent size and shifted by (-left, -top), so
            // only the tile's part lands in the bitmap.
            Canvas(tile).drawBitmap(image, null, Rect(-left, -top, parentWidth - left, parentHeight - top), Paint(Paint.FILTER_BITMAP_FLAG))
            tile
        }
    }

    // draws tile (x, y) of the page or image scaled to parentWidth x parentHeight with draw(width, height, left, top, parentWidth, parentHeight)
    private fun renderTile(uri: Uri, draw: (Int, Int, Int, Int, Int, Int) -> Bitmap): Bitmap {
        fun number(name: String) = uri.getQueryParameter(name)!!.toDouble()
        val scale = number("scale")
        val parentWidth = number("parentWidth").toInt()
        val parentHeight = number("parentHeight").toInt()
        // Example: splitwidth 256, scale 2, x 1 and parentWidth 700 give left 512 and right
        // min(700, 1024) = 700, so the tile is 188 wide; x 2 gives left 1024, past right, and
        // throws.
        val left = (number("x") * number("splitwidth") * scale).roundToInt()
        val top = (number("y") * number("splitheight") * scale).roundToInt()
        val right = min(parentWidth, ((number("x") + 1) * number("splitwidth") * scale).roundToInt())
        val bottom = min(parentHeight, ((number("y") + 1) * number("splitheight") * scale).roundToInt())
        if (right <= left || bottom <= top) throw IOException("tile outside of the page: $uri")
        return draw(right - left, bottom - top, left, top, parentWidth, parentHeight)
    }

    // draws the page at pageWidth x pageHeight, shifted so (left, top) is the bitmap's corner
    private fun render(page: PDFPage, width: Int, height: Int, left: Int, top: Int, pageWidth: Int, pageHeight: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Transparent pages keep a transparent background; all others start white.
        bitmap.eraseColor(if (page.hasTransparency()) Color.TRANSPARENT else Color.WHITE)
        val renderer = Renderer(bitmap, true)
        // The display matrix places a pageWidth x pageHeight page at (-left, -top), so the bitmap
        // receives just its window onto the page.
        val progressive = renderer.startRender(page, page.getDisplayMatrix(-left, -top, pageWidth, pageHeight, 0), null)
        var ret = Progressive.e_ToBeContinued
        // The progressive render runs to the end on this thread before the bitmap is returned.
        while (ret == Progressive.e_ToBeContinued) ret = progressive.resume()
        // Deleted before the error check, so a failed render frees the renderer too.
        renderer.delete()
        if (ret == Progressive.e_Error) throw IOException("page could not be rendered")
        return bitmap
    }

    private fun openDoc(path: String, password: String): PDFDoc {
        lastDoc?.let { if (path == lastPath && password == lastPassword) return it }
        // Any other path or password frees the previous document first, so at most one document
        // stays open.
        destroyLast()
        if (!File(path).exists()) throw FileNotFoundException(path)
        val doc = TWXPdfContainer(path).doc
        val progressive = doc.startLoad(password.toByteArray(), false, null)
        var ret = Progressive.e_ToBeContinued
        while (ret == Progressive.e_ToBeContinued) ret = progressive.resume()
        // Loading also runs to completion here; the document is cached only when it has loaded.
        if (ret == Progressive.e_Error) throw IOException("$path could not be loaded")
        lastDoc = doc
        lastPath = path
        lastPassword = password
        return doc
    }

    // frees the document kept from the last request
    @Synchronized
    fun destroyLast() {
        lastDoc?.delete()
        lastDoc = null
        lastPath = null
        lastPassword = null
    }

    companion object {
        private var instance: TWXPicassoHandler? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): TWXPicassoHandler {
            // One lazily created instance, so every Picasso request shares the same document
            // cache.
            return instance ?: TWXPicassoHandler().also { instance = it }
        }
    }
}
