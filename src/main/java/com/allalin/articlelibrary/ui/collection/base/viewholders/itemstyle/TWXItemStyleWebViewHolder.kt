/*
 * Shows a content item in a web view whose URL is taken directly from the item's content data, and
 * binds the style's text, line and status text layers into the ConstraintSet. Unlike the embedded
 * variant, it performs no download, file check or error display.
 */
package com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.pageslibrary.views.webview.TWXWebView

class TWXItemStyleWebViewHolder(
    context: Context?,
    listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
    centerSet: ConstraintSet,
    noCenterSet: ConstraintSet,
    centerButCenterInvisible: ConstraintSet,
    callbackWebView: TWXWebView.TWXCallbackWebView?,
    project: TWXProject?
) : TWXItemStyleViewHolder(context, listener, centerSet, noCenterSet, centerButCenterInvisible, project) {

    private val webView: TWXWebView

    init {

        // Context must be non-null and implement TWXWebView.CustomViewListener, or the cast below
        // throws.
        webView = TWXWebView(context!!)
        webView.id = View.generateViewId()
        webView.setWebViewCallback(callbackWebView)
        webView.setCustomViewListener(context as TWXWebView.CustomViewListener)
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.settings.setSupportZoom(false)

        webView.setAllowScroll(false)

        // The web view fills the base layout and stays visible, because nothing in this holder
        // hides it.
        baseView!!.addView(webView, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))

    }

    override fun onBindPost(item: TWXContentItem?, itemStyle: TWXItemStyle?, set: ConstraintSet, isSameStyle: Boolean, textLayers: List<TWXTextLayer>?, imageLayers: List<TWXImageLayer>?, lineLayers: List<TWXLineLayer>?, statusLayers: List<TWXTextLayer>?, texts: Map<String, String>?, fonts: List<TWXCustomFont>?, db: Boolean) {

        // reset runs before the page loads and before the layers are bound.
        reset()

        // the item's content data is loaded as the page URL
        item?.let { webView.loadUrl(it.contentData!!) }

        onBindTWXTextLayers(item, textLayers, fonts, isSameStyle, texts, set, db)
        onBindTWXLineLayers(lineLayers, set, isSameStyle)
        // Status layers go through the same text layer binder, after the line layers.
        onBindTWXTextLayers(item, statusLayers, fonts, isSameStyle, texts, set, db)

        cleanup()
    }
}
