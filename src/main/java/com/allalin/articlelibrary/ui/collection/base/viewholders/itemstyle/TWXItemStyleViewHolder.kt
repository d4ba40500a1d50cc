/*
 * Renders one content item by building child views from a TWXItemStyle: image layers and line
 * layers go straight into the root ConstraintLayout, while each text or status layer gets its own
 * ConstraintLayout holding five vertical LinearLayout slots (top, center-top, center,
 * center-bottom, bottom). Every view kind is pooled in a list and walked with an index counter, so
 * a bind runs reset(), then images, text layers, line layers, status layers, then cleanup(), which
 * trims whatever the counters did not reach. Constraints are written into one ConstraintSet only
 * when the style differs from the previous bind, and that set is applied once at the end of
 * onBind. Download-status icons are filled in later from a database query whose result is posted
 * back to the main thread.
 */
package com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.text.LineBreaker
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.style.TWXBaseLayer
import com.allalin.articlelibrary.data.room.models.style.TWXColor
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.data.room.models.style.TWXInsets
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLine
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.base.TWXTextView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.base.decoration.TWXBorderDrawable
import com.allalin.articlelibrary.util.categories.TWXString
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder

import java.util.Locale

/**
 * Holder whose root view is a ConstraintLayout built from the given context, which must be
 * non-null because it is dereferenced before the super call. The three ConstraintSets are shared
 * templates applied to each text-layer container: centerSet when something went to the center
 * slot, centerButCenterInvisible when only center-top or center-bottom were used, and noCenterSet
 * otherwise. A null project means images are never loaded.
 */
open class TWXItemStyleViewHolder(
    context: Context?,
    private val listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
    private val centerSet: ConstraintSet,
    private val noCenterSet: ConstraintSet,
    private val centerButCenterInvisible: ConstraintSet,
    private val project: TWXProject?
) : TWXBaseViewHolder<ConstraintLayout>(context!!, ConstraintLayout(context)) {
    /**
     * View pools, one per view kind; entries are reused by position, so the n-th text line of a
     * bind always gets the n-th pooled text view.
     */
    private val textViews: MutableList<TWXTextView> = ArrayList()
    private val iconViews: MutableList<ImageView> = ArrayList()
    private val imageViews: MutableList<ImageView> = ArrayList()
    private val lineViews: MutableList<View> = ArrayList()
    private val constriantLayouts: MutableList<ConstraintLayout> = ArrayList()
    /**
     * Next free pool position per view kind; reset() zeroes them and cleanup() treats everything
     * from this position up as surplus.
     */
    private var textIndex = 0
    private var imageIndex = 0
    private var iconIndex = 0
    private var lineIndex = 0
    private var constraintIndex = 0
    /**
     * Per text-layer placement state, cleared at the start of each layer and shared between
     * onBindTextView and onBindIconView so text and icon lines of one layer are placed by the same
     * rules.
     */
    private var textLayerHasCenter = false
    private var textLayerHadTop = false
    private var textLayerHadCenterTop = false
    private var textLayerHadCenter = false
    private var textLayerHadCenterBottom = false
    private var textLayerHadBottom = false
    /**
     * Index of the last line in the current layer whose layout asks for vertical centering; lines
     * up to it that follow a centered line stay in the center slot.
     */
    private var lastCenterIndex = 0
    /**
     * Whether the line placed just before had a bottom margin; a bottom-only margin opens the
     * bottom group only when the line before did not have one.
     */
    private var prevHadBottom = false
    /**
     * Compared with equals() on each bind; when equal, constraints, backgrounds and padding from
     * the earlier bind are left in place.
     */
    private var previousStyle: TWXItemStyle? = null
    /**
     * Slots of the text-layer container currently being filled; onBindContainer sets them before
     * any text or icon line is placed.
     */
    private var centerTopLayout: LinearLayout? = null
    private var centerBottomLayout: LinearLayout? = null
    private var centerLayout: LinearLayout? = null
    private var topLayout: LinearLayout? = null
    private var bottomLayout: LinearLayout? = null

    /**
     * Placeholder line text, compared ignoring case after remapping, that marks where a
     * download-status icon replaces a text view.
     */
    private val iconDownloadStatus = "{icon-download-status}"

    /**
     * Content type, compared ignoring case, for which the download-status placeholder turns into
     * an icon.
     */
    private val collectionLink = "collection-link"
    /**
     * When false, cleanup() leaves surplus views of that kind attached and in the pool; reset()
     * sets both back to true at the start of every bind.
     */
    private var shouldCleanImageViews = true
    private var shouldCleanIconViews = true

    /**
     * Entry point per bind; showDebugInfo is passed on as the debug flag that swaps normal
     * backgrounds for bordered debug drawables.
     */
    fun onBind(item: TWXContentItem?, itemStyle: TWXItemStyle, fonts: List<TWXCustomFont>?, showDebugInfo: Boolean) {
        baseView!!.setOnClickListener { listener?.onContentItemClicked(item!!) }
        baseView.setOnLongClickListener {
            if (listener != null && item != null) {
                listener.onContentItemLongClicked(item)
            }
            true
        }
        // Background is set on every bind, even for the same style, because the root view may have
        // been showing another item.
        baseView.setBackgroundColor(toColor(itemStyle.backgroundColor, Color.TRANSPARENT))
        val set = ConstraintSet()
        // Decides whether this bind rebuilds constraints; all layer methods skip their
        // ConstraintSet writes when true.
        val isSameStyle = itemStyle == previousStyle
        val textLayers = itemStyle.textLayers
        val imageLayers = itemStyle.imageLayers
        val lineLayers = itemStyle.lineLayers
        val statusLayers = itemStyle.statusLayers
        // The item's textLibrary becomes the lookup table that TWXString.remapString uses for
        // every line text.
        onBindPost(item!!, itemStyle, set, isSameStyle, textLayers, imageLayers, lineLayers, statusLayers, item.textLibrary, fonts, showDebugInfo)
        // The set only holds constraints when the style changed, so applying it for the same style
        // would reset the views to an empty constraint set.
        if (!isSameStyle) {
            set.applyTo(baseView)
        }
        previousStyle = itemStyle
    }

    /**
     * Fixed order of a bind: image layers are added first and status layers last, and since each
     * view is added to the end of its parent, later layers are drawn over earlier ones. Text and
     * status layers share the text, icon and container counters, so status lines take the pool
     * entries right after the ordinary text lines.
     */
    protected open fun onBindPost(item: TWXContentItem?, itemStyle: TWXItemStyle?, set: ConstraintSet, isSameStyle: Boolean, textLayers: List<TWXTextLayer>?, imageLayers: List<TWXImageLayer>?, lineLayers: List<TWXLineLayer>?, statusLayers: List<TWXTextLayer>?, texts: Map<String, String>?, fonts: List<TWXCustomFont>?, db: Boolean) {
        // Must run before any layer so the counters start at zero and pooled views are reused from
        // the first position.
        reset()
        onBindTWXImageLayers(imageLayers, isSameStyle, item, set, db)
        onBindTWXTextLayers(item, textLayers, fonts, isSameStyle, texts, set, db)
        onBindTWXLineLayers(lineLayers, set, isSameStyle)
        onBindTWXTextLayers(item, statusLayers, fonts, isSameStyle, texts, set, db)
        // Runs after all layers, when the counters show how many views of each kind this bind
        // used.
        cleanup()
    }

    /**
     * Each image layer takes the next pooled ImageView; layers without an image are skipped and do
     * not advance the counter.
     */
    private fun onBindTWXImageLayers(imageLayers: List<TWXImageLayer>?, isSameStyle: Boolean, item: TWXContentItem?, set: ConstraintSet, debugMode: Boolean) {
        if (imageLayers != null) {
            for (imageLayer in imageLayers) {
                onBindImageView(isSameStyle, imageLayer, baseView!!, item, set, debugMode)
            }
        }
    }

    /**
     * For every layer, first finds where centered lines are, then places each line as a text view
     * and, for the status placeholder, as an icon view, then applies one of the three shared
     * ConstraintSets to the layer's container and hides unused slots.
     */
    protected fun onBindTWXTextLayers(item: TWXContentItem?, textLayers: List<TWXTextLayer>?, fonts: List<TWXCustomFont>?, isSameStyle: Boolean, texts: Map<String, String>?, set: ConstraintSet, debugMode: Boolean) {
        if (textLayers != null) {
            for (textLayer in textLayers) {
                // Container and its five slots are fetched or created here, so the slot fields
                // point at this layer's container for the lines below.
                val constraintLayout = onBindContainer(isSameStyle, textLayer, set, debugMode)
                // Placement state is per layer; leaving it from the previous layer would push this
                // layer's lines into the wrong slots.
                textLayerHasCenter = false
                textLayerHadTop = false
                textLayerHadCenterTop = false
                textLayerHadCenter = false
                textLayerHadCenterBottom = false
                textLayerHadBottom = false
                lastCenterIndex = 0
                prevHadBottom = false
                val lines = textLayer.textLines
                if (lines != null) {
                    for (i in lines.indices) {
                        val t = lines[i]
                        val layout = t.layout
                        if (layout != null) {
                            if (layout.centerVertically) {
                                textLayerHasCenter = true
                                lastCenterIndex = i
                            }
                        }
                    }
                    // Second pass; each line goes through both methods, and at most one of them
                    // adds a view, because the text method returns early for the placeholder and
                    // the icon method only acts on it.
                    for (i in lines.indices) {
                        val t = lines[i]
                        onBindTextView(t, texts, fonts, i, debugMode)
                        onBindIconView(item, t, texts, i, debugMode)
                    }
                    // textLayerHadCenter is also set by placeholder lines that produced no view,
                    // so a centered placeholder alone still selects centerSet.
                    if (textLayerHadCenter) {
                        centerSet.applyTo(constraintLayout)
                    } else if (textLayerHadCenterBottom || textLayerHadCenterTop) {
                        centerButCenterInvisible.applyTo(constraintLayout)
                    } else {
                        noCenterSet.applyTo(constraintLayout)
                    }
                    // Slots that received nothing are set to GONE so they take no space in the
                    // container.
                    if (!textLayerHadCenterTop) {
                        centerTopLayout!!.visibility = View.GONE
                    }
                    if (!textLayerHadCenterBottom) {
                        centerBottomLayout!!.visibility = View.GONE
                    }
                    if (!textLayerHadBottom) {
                        bottomLayout!!.visibility = View.GONE
                    }
                    if (!textLayerHadTop) {
                        topLayout!!.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Line layers add plain views to the root, each drawn by a TWXBorderDrawable; layers with zero
     * or negative width are skipped.
     */
    protected fun onBindTWXLineLayers(lineLayers: List<TWXLineLayer>?, set: ConstraintSet, isSameStyle: Boolean) {
        if (lineLayers != null) {
            for (lineLayer in lineLayers) {
                onBindLineView(isSameStyle, lineLayer, baseView!!, set)
            }
        }
    }

    /**
     * Clears counters and placement state so the next bind starts reusing every pool from position
     * zero.
     */
    protected fun reset() {
        shouldCleanImageViews = true
        shouldCleanIconViews = true
        textIndex = 0
        imageIndex = 0
        iconIndex = 0
        lineIndex = 0
        constraintIndex = 0
        textLayerHasCenter = false
        textLayerHadTop = false
        textLayerHadCenterTop = false
        textLayerHadCenter = false
        textLayerHadCenterBottom = false
        textLayerHadBottom = false
        lastCenterIndex = 0
        prevHadBottom = false
    }

    /**
     * Trims each pool down to what this bind used: surplus icons, images, lines and text views are
     * detached and dropped from their lists, while surplus text-layer containers are only detached
     * and kept for later reuse.
     */
    protected fun cleanup() {
        if (shouldCleanIconViews) cleanUpView(iconViews, iconIndex, true)
        if (shouldCleanImageViews) cleanUpView(imageViews, imageIndex, true)
        cleanUpView(lineViews, lineIndex, true)
        cleanUpView(textViews, textIndex, true)
        cleanUpView(constriantLayouts, constraintIndex, false)
    }

    /**
     * Returns the bound view, or null when lineWidth is not positive; only a bound view advances
     * lineIndex.
     */
    private fun onBindLineView(isSameStyle: Boolean, lineLayer: TWXLineLayer, parent: ConstraintLayout, set: ConstraintSet): View? {
        if (lineLayer.lineWidth > 0) {
            val lineView = if (lineIndex < lineViews.size) {
                lineViews[lineIndex]
            } else {
                val lineView = View(context)
                lineView.id = View.generateViewId()
                lineViews.add(lineView)
                lineView
            }
            // Detaching first lets a reused view be added again, and re-adding puts it at the end
            // of the root's children, above earlier layers.
            if (lineView.parent != null) {
                (lineView.parent as ViewGroup).removeView(lineView)
            }
            parent.addView(lineView)
            // Drawable, margins and constraints only change on a new style; a same-style bind only
            // re-attaches the view.
            if (!isSameStyle) {
                // The position string picks one edge; any value other than left, right, top or
                // bottom draws no edge.
                if (lineLayer.linePosition != null) {
                    lineView.background = TWXBorderDrawable(
                        Color.TRANSPARENT,
                        toColor(lineLayer.lineColor, Color.BLACK),
                        toPx(lineLayer.lineWidth).toFloat(),
                        lineLayer.linePosition == "left",
                        lineLayer.linePosition == "right",
                        lineLayer.linePosition == "top",
                        lineLayer.linePosition == "bottom"
                    )
                } else {
                    lineView.background = TWXBorderDrawable(
                        Color.TRANSPARENT,
                        toColor(lineLayer.lineColor, Color.BLACK),
                        toPx(lineLayer.lineWidth).toFloat(),
                        false,
                        false,
                        false,
                        false
                    )
                }
                // Each non-null padding side becomes a ConstraintSet margin, not view padding, so
                // it shifts the line view inside the root.
                if (lineLayer.padding != null) {
                    if (lineLayer.padding!!.left != null) {
                        set.setMargin(lineView.id, ConstraintSet.START, toPx(lineLayer.padding!!.left))
                    }
                    if (lineLayer.padding!!.right != null) {
                        set.setMargin(lineView.id, ConstraintSet.END, toPx(lineLayer.padding!!.right))
                    }
                    if (lineLayer.padding!!.bottom != null) {
                        set.setMargin(lineView.id, ConstraintSet.BOTTOM, toPx(lineLayer.padding!!.bottom))
                    }
                    if (lineLayer.padding!!.top != null) {
                        set.setMargin(lineView.id, ConstraintSet.TOP, toPx(lineLayer.padding!!.top))
                    }
                }
                // Line layers use the same position and relativeSize rules as image and text
                // layers.
                layoutLayer(lineLayer, lineView.id, set)
            }
            // Advances only for bound views, so cleanup() keeps exactly the views used here.
            lineIndex++
            return lineView
        }
        return null
    }

    /**
     * Linear search returning the first font whose id equals fontId; a null list or no match gives
     * null, which makes the caller fall back to a system typeface.
     */
    private fun getCustomFont(fontId: String?, fonts: List<TWXCustomFont>?): TWXCustomFont? {
        if (fonts == null) return null
        for (font in fonts) {
            if (font.id == fontId) return font
        }
        return null
    }

    /**
     * Binds one image layer; returns null when the layer has no image and also when the view
     * already shows the same image. In both cases with an image the pooled view counts as used.
     */
    private fun onBindImageView(isSameStyle: Boolean, imageLayer: TWXImageLayer, parent: ConstraintLayout, item: TWXContentItem?, set: ConstraintSet, debugMode: Boolean): ImageView? {
        var imageURL = ""
        if (imageLayer.image != null) {
            val imageView = if (imageIndex < imageViews.size) {
                imageViews[imageIndex]
            } else {
                val imageView = ImageView(context)
                imageView.id = View.generateViewId()
                imageViews.add(imageView)
                imageView
            }
            // The image URL is requested with the view's current width and height, which are 0 for
            // a view not yet laid out. Without a matching image or a project, imageURL stays empty
            // and the loader below does nothing, leaving the view blank.
            if (item!!.hasImage(imageLayer.image) && project != null) {
                val newURL = item.getImage(imageLayer.image, !project.offlineMode, imageView.width, imageView.height)!!
                // The key is the URL up to the first '?', so URLs that differ only in their query
                // string count as the same image.
                val index = newURL.indexOf("?")
                val imageKey = newURL.substring(0, index)
                // Same image already shown in this view: keep it as it is
                if (imageView.tag != null && imageView.tag.toString().equals(imageKey, true)) {
                    // Once an image match is found, surplus image views are left in place at
                    // cleanup for this bind; reset() sets this flag back to true.
                    shouldCleanImageViews = false
                    imageIndex++
                    return null
                }
                // Tag remembers the key so the next bind of the same image can skip reloading.
                imageView.tag = imageKey
                imageURL = newURL
            }
            // Clears the previous item's picture right away so a recycled view does not show it
            // while the new load runs.
            imageView.setImageDrawable(null)
            // contentDescription is built from the item's content type and title when a title
            // exists.
            if (!isSameStyle) {
                if (debugMode) {
                    imageView.background = debugDrawable(toColor(imageLayer.backgroundColor, Color.TRANSPARENT), Color.BLUE)
                } else {
                    imageView.setBackgroundColor(toColor(imageLayer.backgroundColor, Color.TRANSPARENT))
                }
                if (item.title != null) {
                    imageView.contentDescription = item.contentType + " " + item.title
                }
                // Padding is set after the background because setPadding reads the background's
                // border widths.
                setPadding(imageView, imageLayer.padding)
                layoutLayer(imageLayer, imageView.id, set)
            }
            // Reattaching moves the view to the end of the root's children, keeping bind order as
            // drawing order.
            if (imageView.parent != null) {
                (imageView.parent as ConstraintLayout).removeView(imageView)
            }
            parent.addView(imageView)
            val fImageURL = imageURL
            // Posted so the load runs after this bind returns, reading the parent size at that
            // time; the load first tries offline, and the value captured in fImageURL is the one
            // used.
            imageView.post { setImageStyleConstant(fImageURL, parent, imageLayer, imageView, true) }
            imageIndex++
            return imageView
        }
        return null
    }

    /**
     * Builds a Picasso request for url and loads it into fImageView. isOffline restricts the first
     * attempt to the cache; on error the method calls itself once with isOffline false. An empty
     * url does nothing, and any exception thrown while building the request is logged.
     */
    private fun setImageStyleConstant(url: String, parent: ConstraintLayout, imageLayer: TWXImageLayer, fImageView: ImageView, isOffline: Boolean) {
        if (url.isNotEmpty()) {
            try {
                val creator = if (isOffline) Picasso.get().load(url).networkPolicy(NetworkPolicy.OFFLINE) else Picasso.get().load(url)
                // Target size is the parent's size minus the image view's own padding. Example:
                // parent 300×200 px, padding 10 on each side gives 280×180.
                val contentWidth = parent.width - fImageView.paddingLeft - fImageView.paddingRight
                val contentHeight = parent.height - fImageView.paddingTop - fImageView.paddingBottom
                // contentMode picks both Picasso's transform and the view's scaleType; unknown
                // values behave like "center".
                when (imageLayer.contentMode) {
                    "scaleToFill" -> {
                        creator.centerInside()
                        creator.resize(contentWidth, contentHeight)
                        fImageView.scaleType = ImageView.ScaleType.FIT_XY
                    }
                    "scaleAspectFit" -> {
                        creator.centerInside()
                        creator.resize(contentWidth, contentHeight)
                        fImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                    "scaleAspectFill" -> {
                        creator.centerCrop()
                        // fit() sizes the request from the view itself, so this mode does not
                        // depend on the parent size computed above.
                        creator.fit()
                        fImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                    "center" -> {
                        creator.centerInside()
                        creator.resize(contentWidth, contentHeight)
                        fImageView.scaleType = ImageView.ScaleType.CENTER
                    }
                    else -> {
                        creator.centerInside()
                        creator.resize(contentWidth, contentHeight)
                        fImageView.scaleType = ImageView.ScaleType.CENTER
                    }
                }
                // An offline load that fails is retried over the network
                if (contentWidth > 0 && contentHeight > 0) {
                    creator.into(fImageView, object : Callback {
                        override fun onSuccess() {}
                        // The retry passes false, so the second attempt may use the network. If
                        // that attempt also fails, no further retry is made.
                        override fun onError(e: Exception) {
                            if (isOffline) setImageStyleConstant(url, parent, imageLayer, fImageView, false)
                        }
                    })
                } else {
                    creator.into(fImageView, object : Callback {
                        override fun onSuccess() {}
                        override fun onError(e: Exception) {
                            if (isOffline) setImageStyleConstant(url, parent, imageLayer, fImageView, false)
                        }
                    })
                }
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }

    /**
     * Debug background with a 3 px border on all four sides; the border is marked inner so
     * setPadding does not add it to padding.
     */
    private fun debugDrawable(backgroundColor: Int, borderColor: Int): Drawable {
        return if (Color.alpha(backgroundColor) != 0) {
            val borderDrawable = TWXBorderDrawable(backgroundColor, borderColor, 3f, true, true, true, true)
            borderDrawable.isInnerBorder = true
            borderDrawable
        } else {
            // Masking keeps the random color's RGB and caps its alpha at 0x55 (85 of 255), giving
            // a translucent fill for layers that had none.
            val randomColor = TWXColorKit.randomColor() and 0x55ffffff
            val borderDrawable = TWXBorderDrawable(randomColor, borderColor, 3f, true, true, true, true)
            borderDrawable.isInnerBorder = true
            borderDrawable
        }
    }

    /**
     * Binds one text line into the next pooled TWXTextView and places it into a slot of the
     * current container; returns null for the status placeholder, which uses no text view and does
     * not advance textIndex.
     */
    private fun onBindTextView(line: TWXTextLine, texts: Map<String, String>?, fonts: List<TWXCustomFont>?, index: Int, debugMode: Boolean): TextView? {
        val text = line.text
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The line text is remapped through the item's text table before any comparison or
        // transform.
        val displayText = TWXString.remapString(text, texts)
        // A centered placeholder still marks the center as used, so the layer picks centerSet even
        // though no view is added.
        if (displayText.equals(iconDownloadStatus, true)) {
            if (line.layout != null) {
                if (line.layout!!.centerVertically) textLayerHadCenter = true
            }
            return null
        }
        var titleText = displayText
        // A new view gets a generated id and joins the pool, so later binds can reuse it at this
        // position.
        val textView: TWXTextView = if (textIndex < textViews.size) {
            textViews[textIndex]
        } else {
            val textView = TWXTextView(context)
            textView.id = View.generateViewId()
            textViews.add(textView)
            textView
        }
        val style = line.style
        if (style != null) {
            // Case transforms use the default locale; unknown textTransform values leave the text
            // as it is.
            titleText = when (style.textTransform) {
                "uppercase" -> titleText.uppercase(Locale.getDefault())
                "lowercase" -> titleText.lowercase(Locale.getDefault())
                "titlecase" -> TWXString.toTitleCase(titleText)
                else -> titleText
            }
        }
        // The check trims every character up to and including the space character, so text made
        // only of spaces or control characters counts as blank.
        if (titleText.trim { it <= ' ' }.isEmpty()) {
            // Blank text: the view keeps a single space and is hidden
            textView.visibility = View.INVISIBLE
            textView.text = "\u0020"
        } else {
            textView.visibility = View.VISIBLE
            textView.text = titleText
        }
        spToPx(16f)
        // Text starts at the top of the view; horizontal placement comes from textAlignment and
        // the layout params below.
        textView.gravity = Gravity.TOP
        if (style != null) {
            if (debugMode) {
                textView.background = debugDrawable(toColor(style.backgroundColor, Color.TRANSPARENT), Color.RED)
            } else {
                textView.background = TWXBorderDrawable(
                    toColor(style.backgroundColor, Color.TRANSPARENT),
                    toColor(style.borderColor, Color.BLACK),
                    toPx(style.borderWidth).toFloat(),
                    style.isHasLeftBorder,
                    style.isHasRightBorder,
                    style.isHasTopBorder,
                    style.isHasBottomBorder
                )
            }
            // Text color falls back to black when the style has none.
            textView.setTextColor(toColor(style.textColor, Color.BLACK))
            if (style.font != null) {
                val font = style.font
                // Size is the font size minus 2, in sp, converted to pixels. Example: size 18
                // gives 16 sp, which is 32 px on a display whose sp scale is 2.0.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx((font!!.size - 2).toFloat()).toFloat())
                val fontId = font.id
                // A custom font with a matching id wins; otherwise the typeface is derived from
                // keywords inside the font id.
                val customFont = getCustomFont(fontId, fonts)
                if (customFont != null) {
                    textView.typeface = customFont.getTypeface(context)
                } else {
                    // Style comes from the words "italic" and "bold" in the id: both give
                    // BOLD_ITALIC, one gives ITALIC or BOLD, none gives NORMAL.
                    var style1 = Typeface.NORMAL
                    if (fontId!!.contains("italic") && fontId.contains("bold")) style1 = Typeface.BOLD_ITALIC else {
                        if (fontId.contains("italic")) {
                            style1 = Typeface.ITALIC
                        } else if (fontId.contains("bold")) {
                            style1 = Typeface.BOLD
                        }
                    }
                    var tf: Typeface
                    // Family is chosen by the first keyword found in this order: thin, light,
                    // medium, bold, black, else plain sans-serif. Example: an id containing
                    // "light" and "italic" gets the light family with ITALIC.
                    tf = if (fontId.contains("thin")) Typeface.create("sans-serif-thin", style1) else if (fontId.contains("light")) Typeface.create("sans-serif-light", style1) else if (fontId.contains("medium")) Typeface.create("sans-serif-medium", style1) else if (fontId.contains("bold")) Typeface.create("sans-serif-bold", style1) else if (fontId.contains("black")) Typeface.create("sans-serif-black", style1) else Typeface.create("sans-serif", style1)
                    textView.typeface = tf
                }
            } else {
                textView.typeface = Typeface.DEFAULT
            }
            // Unknown or missing alignments are treated as "left".
            when (style.textAlignment) {
                "right" -> {
                    textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
                }
                "center" -> {
                    textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                }
                "justify" -> {
                    // Justified text is start-aligned everywhere; inter-word justification is
                    // added only on Android 10 (API 29) and later.
                    textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        textView.justificationMode = LineBreaker.JUSTIFICATION_MODE_INTER_WORD
                    }
                }
                "left" -> {
                    textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                }
                else -> {
                    textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                }
            }
            // lineHeightMultiple becomes the line-spacing multiplier with no extra pixels added.
            textView.setLineSpacing(0f, style.lineHeightMultiple.toFloat())
        } else {
            textView.setBackgroundColor(Color.TRANSPARENT)
            textView.setTextColor(Color.BLACK)
            textView.textAlignment = View.TEXT_ALIGNMENT_INHERIT
            textView.setLineSpacing(0f, 1f)
            textView.typeface = Typeface.DEFAULT
        }
        // Without a layout the view keeps default params (wrap, START-less gravity) and is not
        // added to any slot in this method.
        if (line.layout != null) {
            val layout = line.layout
            setPadding(textView, layout!!.padding)
            var hasLeft = false
            var hasRight = false
            var hasTop = false
            var hasBottom = false
            // Each margin side that is present is converted to pixels and also recorded, since the
            // has-flags drive gravity, width and slot choice below.
            if (layout.margins != null) {
                if (layout.margins!!.left != null) {
                    hasLeft = true
                    params.leftMargin = toPx(layout.margins!!.left)
                }
                if (layout.margins!!.right != null) {
                    hasRight = true
                    params.rightMargin = toPx(layout.margins!!.right)
                }
                if (layout.margins!!.bottom != null) {
                    hasBottom = true
                    params.bottomMargin = toPx(layout.margins!!.bottom)
                }
                if (layout.margins!!.top != null) {
                    hasTop = true
                    params.topMargin = toPx(layout.margins!!.top)
                }
            }
            // Example: margins on both left and right give CENTER_HORIZONTAL and MATCH_PARENT
            // width; a right margin only gives END; no side margins give START.
            if (!layout.centerHorizontally) {
                if (hasRight && hasLeft) {
                    params.gravity = Gravity.CENTER_HORIZONTAL
                } else if (hasRight) {
                    params.gravity = Gravity.END
                } else {
                    params.gravity = Gravity.START
                }
            } else {
                params.gravity = Gravity.CENTER_HORIZONTAL
            }
            // Stretching to the parent only when both side margins exist lets those margins define
            // the text width.
            params.width = if (hasLeft && hasRight && !layout.centerHorizontally) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
            // Pick the container: center, above the center (top / center-top) or below it (center-bottom / bottom)
            if (layout.centerVertically) {
                recycleTextViewIfNeeded(textView, centerLayout)
                textLayerHadCenter = true
            } else if (textLayerHadCenter && index <= lastCenterIndex) {
                recycleTextViewIfNeeded(textView, centerLayout)
                textLayerHadCenter = true
            } else if (textLayerHasCenter) {
                if (!textLayerHadCenter) {
                    // Before the first centered line, a line with only a bottom margin (when the
                    // previous line had none) opens the center-top group, and every later line
                    // before the center joins it.
                    if (hasBottom && !hasTop && !prevHadBottom || textLayerHadCenterTop) {
                        recycleTextViewIfNeeded(textView, centerTopLayout)
                        textLayerHadCenterTop = true
                    } else {
                        recycleTextViewIfNeeded(textView, topLayout)
                        textLayerHadTop = true
                    }
                } else if (hasBottom && !hasTop && !prevHadBottom || textLayerHadBottom) {
                    recycleTextViewIfNeeded(textView, bottomLayout)
                    textLayerHadBottom = true
                } else {
                    recycleTextViewIfNeeded(textView, centerBottomLayout)
                    textLayerHadCenterBottom = true
                }
            } else if (hasBottom && !hasTop && !prevHadBottom || textLayerHadBottom) {
                recycleTextViewIfNeeded(textView, bottomLayout)
                textLayerHadBottom = true
            } else {
                textLayerHadTop = true
                recycleTextViewIfNeeded(textView, topLayout)
            }
            // numberOfLines 0 means no line limit; any other value caps the line count and the
            // overflow is ellipsized at the end.
            if (layout.numberOfLines == 0) textView.maxLines = Int.MAX_VALUE else textView.maxLines = layout.numberOfLines
            // Recorded for the next line of the layer, whether that line is handled by this method
            // or by onBindIconView.
            prevHadBottom = hasBottom
        } else {
            setPadding(textView, null)
            textView.maxLines = Int.MAX_VALUE
        }
        // Font padding is removed so margins and padding alone set the spacing around the text.
        textView.includeFontPadding = false
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.layoutParams = params
        textIndex++
        return textView
    }

    /**
     * Binds a download-status icon for a placeholder line, but only for items whose content type
     * is collection-link; other lines only update center tracking and return null.
     */
    private fun onBindIconView(item: TWXContentItem?, line: TWXTextLine, texts: Map<String, String>?, index: Int, debugMode: Boolean): ImageView? {
        val text = line.text
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val displayText = TWXString.remapString(text, texts)
        // Compared after remapping, so a line whose text maps to the placeholder also counts.
        if (displayText.equals(iconDownloadStatus, true)) {
            if (item!!.contentType.equals(collectionLink, true)) {
                // Icons have their own pool and counter, separate from image layers.
                val iconView = if (iconIndex < iconViews.size) {
                    iconViews[iconIndex]
                } else {
                    val imageView = ImageView(context)
                    imageView.id = View.generateViewId()
                    iconViews.add(imageView)
                    imageView
                }
                // The drawable is set later by an asynchronous lookup; everything below only
                // styles and places the view.
                displayDownloadStatusIcon(item, iconView);
                val style = line.style
                if (style != null) {
                    if (debugMode) {
                        iconView.background = debugDrawable(toColor(style.backgroundColor, Color.TRANSPARENT), Color.RED)
                    } else {
                        iconView.background = TWXBorderDrawable(
                            toColor(style.backgroundColor, Color.TRANSPARENT),
                            toColor(style.borderColor, Color.BLACK),
                            toPx(style.borderWidth).toFloat(),
                            style.isHasLeftBorder,
                            style.isHasRightBorder,
                            style.isHasTopBorder,
                            style.isHasBottomBorder
                        )
                    }
                    // Text color from the line style tints the icon; without a style the tint is
                    // gray.
                    iconView.setColorFilter(toColor(style.textColor, Color.BLACK))
                    // Gravity from textAlignment only remains when the line has no layout, because
                    // the layout branch below always sets gravity again.
                    when (style.textAlignment) {
                        "right" -> {
                            params.gravity = Gravity.END
                        }
                        "center" -> {
                            params.gravity = Gravity.CENTER_HORIZONTAL
                        }
                        "justify" -> {
                            params.gravity = Gravity.START
                        }
                        "left" -> {
                            params.gravity = Gravity.START
                        }
                        else -> {
                            params.gravity = Gravity.START
                        }
                    }
                } else {
                    iconView.setBackgroundColor(Color.TRANSPARENT)
                    iconView.textAlignment = View.TEXT_ALIGNMENT_INHERIT
                    iconView.setColorFilter(Color.GRAY)
                }
                // Margin, gravity, width and slot rules are the same as for text lines, so icon
                // and text lines share one placement sequence within a layer.
                if (line.layout != null) {
                    val layout = line.layout
                    setPadding(iconView, layout!!.padding)
                    var hasLeft = false
                    var hasRight = false
                    var hasTop = false
                    var hasBottom = false
                    if (layout.margins != null) {
                        if (layout.margins!!.left != null) {
                            hasLeft = true
                            params.leftMargin = toPx(layout.margins!!.left)
                        }
                        if (layout.margins!!.right != null) {
                            hasRight = true
                            params.rightMargin = toPx(layout.margins!!.right)
                        }
                        if (layout.margins!!.bottom != null) {
                            hasBottom = true
                            params.bottomMargin = toPx(layout.margins!!.bottom)
                        }
                        if (layout.margins!!.top != null) {
                            hasTop = true
                            params.topMargin = toPx(layout.margins!!.top)
                        }
                    }
                    if (!layout.centerHorizontally) {
                        if (hasRight && hasLeft) {
                            params.gravity = Gravity.CENTER_HORIZONTAL
                        } else if (hasRight) {
                            params.gravity = Gravity.END
                        } else {
                            params.gravity = Gravity.START
                        }
                    } else {
                        params.gravity = Gravity.CENTER_HORIZONTAL
                    }
                    params.width = if (hasLeft && hasRight && !layout.centerHorizontally) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
                    if (layout.centerVertically) {
                        recycleImageViewIfNeeded(iconView, centerLayout)
                        textLayerHadCenter = true
                    } else if (textLayerHadCenter && index <= lastCenterIndex) {
                        recycleImageViewIfNeeded(iconView, centerLayout)
                        textLayerHadCenter = true
                    } else if (textLayerHasCenter) {
                        if (!textLayerHadCenter) {
                            if (hasBottom && !hasTop && !prevHadBottom || textLayerHadCenterTop) {
                                recycleImageViewIfNeeded(iconView, centerTopLayout)
                                textLayerHadCenterTop = true
                            } else {
                                recycleImageViewIfNeeded(iconView, topLayout)
                                textLayerHadTop = true
                            }
                        } else if (hasBottom && !hasTop && !prevHadBottom || textLayerHadBottom) {
                            recycleImageViewIfNeeded(iconView, bottomLayout)
                            textLayerHadBottom = true
                        } else {
                            recycleImageViewIfNeeded(iconView, centerBottomLayout)
                            textLayerHadCenterBottom = true
                        }
                    } else if (hasBottom && !hasTop && !prevHadBottom || textLayerHadBottom) {
                        recycleImageViewIfNeeded(iconView, bottomLayout)
                        textLayerHadBottom = true
                    } else {
                        textLayerHadTop = true
                        recycleImageViewIfNeeded(iconView, topLayout)
                    }
                    // Keeps the bottom-group rule consistent for the next line, whatever kind it
                    // is.
                    prevHadBottom = hasBottom
                } else {
                    setPadding(iconView, null)
                }
                iconView.layoutParams = params
                iconIndex++
                return iconView
            }
        }
        // Lines that produced no icon still mark the center as used when they ask for vertical
        // centering.
        if (line.layout != null) {
            if (line.layout!!.centerVertically) textLayerHadCenter = true
        }
        return null
    }

    /**
     * Moves the view into the given slot, detaching it from any previous parent first; the slot
     * must already be set by onBindContainer.
     */
    private fun recycleTextViewIfNeeded(textView: TextView, parent: ViewGroup?) {
        if (textView.parent != null) {
            (textView.parent as ViewGroup).removeView(textView)
            parent!!.addView(textView)
        } else {
            parent!!.addView(textView)
        }
    }

    /**
     * Same move as for text views, for icon views.
     */
    private fun recycleImageViewIfNeeded(imageView: ImageView, parent: ViewGroup?) {
        if (imageView.parent != null) {
            (imageView.parent as ViewGroup).removeView(imageView)
            parent!!.addView(imageView)
        } else {
            parent!!.addView(imageView)
        }
    }

    /**
     * Returns the next pooled text-layer container, creating one with its five slots when the pool
     * is exhausted, and makes it the last child of the root. Slot fields are updated to this
     * container before any line is placed.
     */
    private fun onBindContainer(isSameStyle: Boolean, layer: TWXTextLayer, set: ConstraintSet, debugMode: Boolean): ConstraintLayout {
        val layout: ConstraintLayout
        // Reused containers are searched by the fixed slot ids, which are unique inside each
        // container.
        if (constraintIndex < constriantLayouts.size) {
            layout = constriantLayouts[constraintIndex]
            centerTopLayout = layout.findViewById(R.id.center_top_container)
            centerBottomLayout = layout.findViewById(R.id.center_bottom_container)
            centerLayout = layout.findViewById(R.id.center_container)
            topLayout = layout.findViewById(R.id.top_container)
            bottomLayout = layout.findViewById(R.id.bottom_container)
        } else {
            // New container with generated id; its slots get fixed resource ids, which is what
            // lets the shared ConstraintSets position them when applied.
            layout = ConstraintLayout(context)
            layout.id = View.generateViewId()
            centerTopLayout = LinearLayout(context)
            val centerTopLayout = centerTopLayout!!
            centerTopLayout.id = R.id.center_top_container
            // Bottom gravity keeps center-top content against the center slot below it.
            centerTopLayout.gravity = Gravity.BOTTOM
            centerTopLayout.orientation = LinearLayout.VERTICAL
            centerBottomLayout = LinearLayout(context)
            val centerBottomLayout = centerBottomLayout!!
            centerBottomLayout.id = R.id.center_bottom_container
            centerBottomLayout.orientation = LinearLayout.VERTICAL
            centerLayout = LinearLayout(context)
            val centerLayout = centerLayout!!
            centerLayout.id = R.id.center_container
            centerLayout.orientation = LinearLayout.VERTICAL
            topLayout = LinearLayout(context)
            val topLayout = topLayout!!
            topLayout.id = R.id.top_container
            topLayout.orientation = LinearLayout.VERTICAL
            bottomLayout = LinearLayout(context)
            val bottomLayout = bottomLayout!!
            bottomLayout.orientation = LinearLayout.VERTICAL
            bottomLayout.gravity = Gravity.BOTTOM
            bottomLayout.id = R.id.bottom_container
            // Slots are added with width 0 so the applied ConstraintSet sets their horizontal
            // extent; height wraps their content.
            layout.addView(topLayout, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
            layout.addView(centerTopLayout, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
            layout.addView(centerLayout, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
            layout.addView(centerBottomLayout, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
            layout.addView(bottomLayout, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
            constriantLayouts.add(layout)
        }
        // Remove then add puts the container after everything bound before it, so it is drawn on
        // top of earlier layers.
        baseView!!.removeView(layout)
        baseView.addView(layout)
        // Debug mode gives each slot and the container its own border color; otherwise slot
        // backgrounds are cleared and the container gets the layer's color.
        if (debugMode) {
            topLayout!!.background = debugDrawable(Color.TRANSPARENT, Color.YELLOW)
            centerTopLayout!!.background = debugDrawable(Color.TRANSPARENT, Color.MAGENTA)
            centerLayout!!.background = debugDrawable(Color.TRANSPARENT, TWXColorKit.parseColor("#800080"))
            centerBottomLayout!!.background = debugDrawable(Color.TRANSPARENT, TWXColorKit.parseColor("#ffc3a0"))
            bottomLayout!!.background = debugDrawable(Color.TRANSPARENT, TWXColorKit.parseColor("#ffa5ff"))
            layout.background = debugDrawable(toColor(layer.backgroundColor, Color.TRANSPARENT), TWXColorKit.parseColor("#065535"))
        } else {
            centerTopLayout!!.background = null
            centerBottomLayout!!.background = null
            centerLayout!!.background = null
            topLayout!!.background = null
            bottomLayout!!.background = null
            layout.setBackgroundColor(toColor(layer.backgroundColor, Color.TRANSPARENT))
        }
        // Slot padding is recomputed from null insets, which gives 0 here since slot backgrounds
        // are either null or inner-bordered debug drawables.
        if (!isSameStyle) {
            setPadding(centerTopLayout!!, null)
            setPadding(centerBottomLayout!!, null)
            setPadding(centerLayout!!, null)
            setPadding(topLayout!!, null)
            setPadding(bottomLayout!!, null)
            setPadding(layout, layer.padding)
            layoutLayer(layer, layout.id, set)
        }
        constraintIndex++
        return layout
    }

    /**
     * Fills the set for one layer: all four sides are pinned to the parent, then position decides
     * which dimension is a percentage of the parent and which edge the view leans to.
     */
    private fun layoutLayer(layer: TWXBaseLayer, viewId: Int, set: ConstraintSet) {
        // A null position is replaced on the layer object itself, and then falls into the default
        // branch.
        if (layer.position == null) layer.position = ""
        // Connecting both opposite sides makes the bias values below control where a smaller view
        // sits.
        set.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        set.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        set.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        // Example: "top" with relativeSize 0.3 gives full width, 30% of the parent's height,
        // pinned to the top edge.
        when (layer.position) {
            "top" -> {
                set.constrainWidth(viewId, 0)
                set.constrainPercentHeight(viewId, layer.relativeSize.toFloat())
                set.setVerticalBias(viewId, 0f)
            }
            "bottom" -> {
                set.constrainWidth(viewId, 0)
                set.constrainPercentHeight(viewId, layer.relativeSize.toFloat())
                set.setVerticalBias(viewId, 1f)
            }
            "left" -> {
                set.constrainHeight(viewId, 0)
                set.constrainPercentWidth(viewId, layer.relativeSize.toFloat())
                set.setHorizontalBias(viewId, 0f)
            }
            "right" -> {
                set.constrainHeight(viewId, 0)
                set.constrainPercentWidth(viewId, layer.relativeSize.toFloat())
                set.setHorizontalBias(viewId, 1f)
            }
            else -> {
                // Any other position, including the empty string, behaves like "left": full
                // height, relativeSize as width share, pinned to the start.
                set.constrainHeight(viewId, 0)
                set.constrainPercentWidth(viewId, layer.relativeSize.toFloat())
                set.setHorizontalBias(viewId, 0f)
            }
        }
    }

    /**
     * Padding is the sum of outer border widths and the given insets per side, converted with
     * toPx. Example: a left border of 1.0 and an inset of 8.0 give toPx(9.0).
     */
    private fun setPadding(v: View, insets: TWXInsets?) {
        // Outer borders add to the padding so the content is not drawn under them
        var leftBorder = 0.0
        var topBorder = 0.0
        var rightBorder = 0.0
        var bottomBorder = 0.0
        // Only a TWXBorderDrawable background contributes; inner borders, used by debug drawables,
        // add nothing.
        if (v.background is TWXBorderDrawable) {
            val borderDrawable = v.background as TWXBorderDrawable
            if (!borderDrawable.isInnerBorder) {
                leftBorder = borderDrawable.leftBorderWidth
                topBorder = borderDrawable.topBorderWidth
                rightBorder = borderDrawable.rightBorderWidth
                bottomBorder = borderDrawable.bottomBorderWidth
            }
        }
        // Null insets leave padding equal to the border widths alone.
        var left = leftBorder
        var top = topBorder
        var right = rightBorder
        var bottom = bottomBorder
        if (insets != null) {
            if (insets.left != null) left += insets.left!!
            if (insets.right != null) right += insets.right!!
            if (insets.top != null) top += insets.top!!
            if (insets.bottom != null) bottom += insets.bottom!!
        }
        v.setPadding(toPx(left), toPx(top), toPx(right), toPx(bottom))
    }

    /**
     * Null color gives the default; otherwise the hex and alpha are parsed, with the default
     * passed to the parser as its fallback.
     */
    protected fun toColor(color: TWXColor?, defaultColor: Int): Int {
        var finalColor = defaultColor
        if (color != null) {
            finalColor = TWXColorKit.parseColor(color.hex!!, defaultColor, color.alpha)
        }
        return finalColor
    }

    /**
     * Null and zero both give 0 without calling the pixel kit; other values are scaled and
     * returned as whole pixels.
     */
    protected fun toPx(value: Double?): Int {
        return if (value == null || value == 0.0) 0 else TWXPixelKit.scaledPixel(value.toFloat(), context)
    }

    /**
     * Converts sp to pixels with the display metrics, truncating any fraction toward zero.
     */
    protected fun spToPx(sp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).toInt()
    }

    /**
     * Walks from the last index down to startPoint so removals never shift entries not yet
     * visited. Example: size 5, startPoint 2 handles indices 4, 3, 2 and leaves a list of 2.
     */
    private fun <T : View> cleanUpView(list: MutableList<T>, startPoint: Int, removefromParent: Boolean) {
        if (startPoint < list.size) {
            for (i in list.size - 1 downTo startPoint) {
                if (removefromParent) {
                    val view = list[i]
                    if (view.parent != null) (view.parent as ViewGroup).removeView(view)
                    list.removeAt(i)
                } else {
                    // Views are only detached here and stay in the list, ready for reuse.
                    val view = list[i]
                    if (view.parent != null) (view.parent as ViewGroup).removeView(view)
                }
            }
        }
    }

    /**
     * Always returns false.
     */
    fun onUnbind(): Boolean {
        return false
    }

    /**
     * Looks up the item's target collection through the database helper and, when it is atomic,
     * sets the icon drawable on the main thread; items without a target collection or with a
     * non-atomic one get no drawable.
     */
    private fun displayDownloadStatusIcon(item: TWXContentItem?, iconView: ImageView) {
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<TWXCollection> {

            override fun executeQuery(database: TWXDatabase): TWXCollection {
                var targetCollection: TWXCollection? = null;
                if (item != null) {
                    var targetCollectionId = item.targetCollectionId
                    targetCollection = database.collectionsDao()!!.find(targetCollectionId!!)
                }
                // Only atomic collections get a status drawable.
                if (targetCollection != null && targetCollection.isAtomic) {
                    // The collection's 17th component decides the drawable: true shows the
                    // checkmark, false the download arrow.
                    var isOffline = targetCollection.component17()
                    val mainHandler = Handler(Looper.getMainLooper())
                    // Posting to the main looper means the view is touched on the main thread
                    // whichever thread runs executeQuery.
                    mainHandler.post {
                        val downloadStatusResourceId = if (isOffline) R.drawable.ic_checkmark_square else R.drawable.ic_square_and_arrow_down
                        // The tag holds the resource id shown last; it is compared as a string,
                        // and the drawable is set only when it differs.
                        if (iconView.tag != null && iconView.tag.toString().equals(downloadStatusResourceId.toString(), true)) {
                            shouldCleanIconViews = false
                        } else {
                            iconView.setImageResource(downloadStatusResourceId)
                        }
                        iconView.tag = downloadStatusResourceId
                    }
                }
                return targetCollection!!
            }

            // The query result is not used; all work happens inside executeQuery.
            override fun onResult(result: Any?) {
            }
        })
    }
}
