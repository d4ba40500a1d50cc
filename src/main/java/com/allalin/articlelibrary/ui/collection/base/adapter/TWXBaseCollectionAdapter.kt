/*
 * Drives a RecyclerView of content items whose cell layouts depend on a style that subclasses
 * supply through getStyle and allowWebContent. Items arrive through setItems, which swaps the list
 * and sends a notification for each changed position. getItemViewType then maps each item to a
 * normal, web viewer or embedded web viewer holder, and onBindViewHolder hands only item-style
 * holders their item, style and fonts. The adapter is also the web view callback for its web
 * holders, so link clicks and popup windows go through onLoadOverrideWebviewUrl. Before display,
 * processContentItems writes a price into each item's text library, asking the purchase repository
 * when paid products exist, and then calls preparingContentItemsAreDone on the main thread.
 */
package com.allalin.articlelibrary.ui.collection.base.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.purchase.TWXPurchaseRepository
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.base.viewholders.TWXErrorViewHolder
import com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle.TWXItemStyleEmbeddedBrowseViewHolder
import com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle.TWXItemStyleViewHolder
import com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle.TWXItemStyleWebViewHolder
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import com.allalin.pageslibrary.views.webview.TWXWebView

import com.android.billingclient.api.SkuDetails

import needle.Needle

/**
 * Subclasses must implement getStyle, allowWebContent and preparingContentItemsAreDone. The
 * context is cast to Activity for price requests and URL navigation, so it must be an Activity
 * whenever those paths run.
 */
abstract class TWXBaseCollectionAdapter protected constructor(
        protected val tag: String,
        val project: TWXProject,
        protected val context: Context,
        /**
         * Click listener
         */
        protected var listener: CollectionAdapterListener
) : RecyclerView.Adapter<TWXBaseViewHolder<*>>(), TWXWebView.TWXCallbackWebView {

    /**
     * Must be non-null before an embedded web viewer holder is created, because onCreateViewHolder
     * dereferences it with !!. It is also passed to TWXUrlNavigator, where null is accepted.
     */
    var collection: TWXCollection? = null
        protected set
    /**
     * Null until setItems runs. While it is null, getItemCount reports 0, and getItemViewType and
     * onBindViewHolder fall into their catch blocks for any position.
     */
    protected var contentItems: List<TWXContentItemWithRelation>? = null
    /**
     * Set when the adapter is attached and null before that.
     */
    protected var recyclerView: RecyclerView? = null
    /**
     * Passed unchanged to every item-style bind and may be null.
     */
    protected var fonts: List<TWXCustomFont>? = null

    /**
     * Get the background color of the newsstand.
     */
    protected var backgroundColor: Int = 0

    /**
     * These three constraint sets are cloned once from the cell layouts and shared by every
     * item-style holder. They cover a cell with a center area, one without it, and one with a
     * center area but no text views in it.
     */
    private val centerSet: ConstraintSet = ConstraintSet()
    private val noCenterSet: ConstraintSet = ConstraintSet()
    private val centerButCenterInvisible: ConstraintSet = ConstraintSet()

    /**
     * Runs during construction, so the context must already be able to resolve these layout
     * resources.
     */
    init {
        this.centerSet.clone(context, R.layout.layout_new_cell_style_with_center)
        this.noCenterSet.clone(context, R.layout.layout_new_cell_style_without_center)
        this.centerButCenterInvisible.clone(context, R.layout.layout_new_cell_style_with_center_but_no_textviews_in_it)
    }

    /**
     * Listener for clicking on content items and an event to see if the list is empty.
     */
    interface CollectionAdapterListener {
        fun onContentItemClicked(item: TWXContentItem)
        fun onContentItemLongClicked(item: TWXContentItem)
        fun onNewSize(count: Int, listLoaded: Boolean, tag: String)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun getItemCount(): Int {
        return if (this.contentItems == null) 0 else this.contentItems!!.size
    }

    /**
     * Rebinds every visible row at once, without per-item animations; setItems is the path that
     * sends per-position notifications.
     */
    fun refresh() {
        notifyDataSetChanged()
    }

    // what viewType (styling) do we need?
    override fun getItemViewType(position: Int): Int {
        // Any failure, such as a null list or an out-of-range position, is swallowed and yields
        // -1, which onCreateViewHolder maps to the error holder.
        try {
            val contentItem = this.contentItems!![position]
            val style = this.getStyle(contentItem)
            // A row without an item is an error even when it has a style. Because the style is
            // looked up first, getStyle is still called for such rows.
            if (contentItem.item == null) {
                return -1
            }

            // Only a TWXItemStyle gets a real view type; any other TWXIStyle, or null, falls
            // through to -1. Content types match ignoring case and count only when allowWebContent
            // is true, so otherwise web items render as normal cells.
            if (style is TWXItemStyle) {
                return if (contentItem.item!!.contentType.equals("webviewer", ignoreCase = true) && allowWebContent()) {
                    VIEW_TYPE_ITEM_STYLE_WEBVIEWER
                } else if (contentItem.item!!.contentType.equals("embedded-webviewer", ignoreCase = true) && allowWebContent()) {
                    VIEW_TYPE_ITEM_STYLE_COLLECTION_WEBVIEWER
                } else VIEW_TYPE_ITEM_STYLE_NORMAL
            }

        } catch (ex: Exception) { /* empty*/
        }

        // error
        return -1
    }

    /**
     * Create a new viewholder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TWXBaseViewHolder<*> {
        // This parent-filling RelativeLayout is used only by the error holder.
        val rl = RelativeLayout(context)
        val layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT)
        rl.layoutParams = layoutParams

        // what viewType (styling) do we need?
        return when (viewType) {
            VIEW_TYPE_ITEM_STYLE_NORMAL -> TWXItemStyleViewHolder(
                    context,
                    listener,
                    centerSet,
                    noCenterSet,
                    centerButCenterInvisible,
                    project)
            // Passes the adapter itself as the web callback, so link handling in these cells goes
            // through shouldOverrideUrlLoading and onCreateWindow below.
            VIEW_TYPE_ITEM_STYLE_WEBVIEWER -> {
                TWXItemStyleWebViewHolder(
                        context,
                        listener,
                        centerSet,
                        noCenterSet,
                        centerButCenterInvisible,
                        this,
                        project)
            }

            // Also receives the current collection and background color, so the collection must be
            // set before such a row is created.
            VIEW_TYPE_ITEM_STYLE_COLLECTION_WEBVIEWER -> {
                TWXItemStyleEmbeddedBrowseViewHolder(
                        context,
                        listener,
                        centerSet,
                        noCenterSet,
                        centerButCenterInvisible,
                        this,
                        project,
                        collection!!,
                        backgroundColor)
            }

            else -> TWXErrorViewHolder(rl, context)
        }
    }

    /**
     * Bind the view.
     */
    override fun onBindViewHolder(holder: TWXBaseViewHolder<*>, position: Int) {
        try {
            val contentItem = this.contentItems!![position]

            // Debug text is shown only when the context is a TWXBaseCollectionActivity with its
            // debug flag on; any other context keeps it off.
            var showDebugInfoText = false
            if (context is TWXBaseCollectionActivity) {
                showDebugInfoText = (context as TWXBaseCollectionActivity).isShowDebugInfo
            }

            // normal styling
            val style = this.getStyle(contentItem)
            // Only item-style holders are bound, and error holders keep their initial state. A
            // failed style cast or list lookup lands in the catch below.
            if (holder is TWXItemStyleViewHolder) {
                holder.onBind(contentItem.item, style as TWXItemStyle, fonts, showDebugInfoText)
            }
        } catch (e: Exception) {
            // only report errors while debugging
            if (TWXDebugKit.isDebugMode()) {
                if (context is TWXBaseCollectionActivity) {
                    (context as TWXBaseCollectionActivity).displayError(e.message)
                }
            }
            TWXLogger.error(e)
        }

    }

    /**
     * When the view is detached from the window.
     */
    override fun onViewDetachedFromWindow(holder: TWXBaseViewHolder<*>) {
        // Lets item-style holders undo their binding when their view leaves the window; other
        // holders are ignored.
        if (holder is TWXItemStyleViewHolder) {
            holder.onUnbind()
        }
    }

    /**
     * Web view callbacks
     */

    override fun onStartLoading() {

    }

    /**
     * These web view callbacks are no-ops, so loading progress, errors, titles and window-close
     * events from cell web views have no effect here.
     */
    override fun onFinishedLoading() { /* empty*/
    }

    override fun onError(error: String?) { /* empty*/
    }

    override fun onReceivedTitle(title: String?) {

    }

    override fun onCloseWindow() { /* empty*/
    }

    /**
     * Returns true when the URL was handled here and the web view should not load it itself, and
     * false to let the web view continue. The checks run in order: null or scheme-less URLs,
     * facebook and device-info schemes, internal links unless opening externally, token requests,
     * and finally TWXUrlNavigator.
     */
    private fun onLoadOverrideWebviewUrl(url: String?, webView: WebView?, shouldOpenExternally: Boolean): Boolean {

        if (url == null) {
            return false
        }

        val uri = Uri.parse(url)

        // don't support empty "intents"
        if (uri!!.scheme == null) {
            return false
        }

        // support facebook links
        try {
            // fb and facebook URLs go to whatever activity handles ACTION_VIEW. False is still
            // returned, so the web view also proceeds with the URL.
            if (uri!!.scheme != null && (uri!!.scheme.equals("fb", ignoreCase = true)
                            || uri!!.scheme.equals("facebook", ignoreCase = true))) {
                val facebookIntent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(facebookIntent)
                return false
            }

            // For tp-device-info, script runs in the same web view with the device UUID, app
            // version, app identifier and entitlement token. A null UUID or web view throws and is
            // only logged, after which the checks below still run.
            if (uri!!.scheme != null && uri!!.scheme.equals("tp-device-info", ignoreCase = true)) {
                val uuid = TWXDeviceKit.getUUID(this.context)!!
                val version = TWXReaderSettings.appVersion(this.context)
                val identifier = TWXReaderSettings.appIdentifier(this.context)

                TWXJavaScriptKit.runGetDeviceInfo(uri!!, webView!!, uuid, version, identifier, project.entitlementToken)
                return true
            }
        } catch (ex: Exception) {
            TWXLogger.error(ex.toString())
        }

        // internal links are loaded in the web view itself.
        if (!shouldOpenExternally && TWXUrlNavigator.isAnInternalLink(url)) {
            webView!!.loadUrl(url)
            CookieManager.getInstance().flush()
            return true
        }

        // pass the entitlement token to the HTML.
        if (uri!!.scheme != null && uri!!.scheme.equals("tp-entitlements-get-token", ignoreCase = true)) {
            // Hands the entitlement token to the page through script. The tp-device-info branch
            // below is reached only when the earlier attempt threw.
            TWXJavaScriptKit.runGetEntitlementToken(uri!!, webView!!, project.entitlementToken)
        } else if (uri!!.scheme.equals("tp-device-info", ignoreCase = true)) {
            val uuid = TWXDeviceKit.getUUID(this.context)!!
            val version = TWXReaderSettings.appVersion(this.context)
            val identifier = TWXReaderSettings.appIdentifier(this.context)

            TWXJavaScriptKit.runGetDeviceInfo(uri!!, webView!!, uuid, version, identifier, project.entitlementToken)
        } else {
            // Everything else goes to TWXUrlNavigator, and its start result becomes the return
            // value. The context must be an Activity and the web view a TWXWebView or null, or the
            // casts throw.
            return TWXUrlNavigator(url, context as Activity, project, collection, null, webView as TWXWebView?).start()
        }

        return true
    }

    /**
     * Links clicked inside a cell's web view are never treated as external.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return onLoadOverrideWebviewUrl(url, view, false)
    }

    /**
     * Handles pages that open a new window by handing a fresh WebView back through the transport
     * message. Only the first page start in that popup is routed through onLoadOverrideWebviewUrl,
     * with shouldOpenExternally true.
     */
    override fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean {
        val webView = WebView(this.context)
        webView.webViewClient = object : WebViewClient() {

            // Ensures only the first page start in the popup is routed; later navigations, such as
            // redirects, just load.
            var hasLoaded = false

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {

                if (hasLoaded) return
                hasLoaded = true

                TWXLogger.info("Loading popup view: $url")

                // The return value is ignored, so the popup keeps loading the URL whatever this
                // call handled.
                onLoadOverrideWebviewUrl(url, view, true)

                super.onPageStarted(view, url, favicon)
            }
        }
        // resultMsg must carry a WebViewTransport. Setting the view and sending the message
        // delivers the popup web view back to the requesting web view.
        val transport = resultMsg!!.obj as WebView.WebViewTransport
        transport.setWebView(webView)
        resultMsg.sendToTarget()
        return true
    }

    /**
     * Replaces the items and notifies the removed, inserted and changed positions one by one.
     */
    protected fun setItems(newList: List<TWXContentItemWithRelation>) {
        val oldList = this.contentItems
        this.contentItems = newList

        // Trailing positions are reported first. For example, with an old size of 5 and a new size
        // of 3, positions 4 and 3 are reported removed, and then positions 2 down to 0 are
        // compared.
        if (oldList != null && oldList.size > newList.size) {
            for (i in oldList.size - 1 downTo newList.size - 1 + 1) {
                this.notifyItemRemoved(i)
            }
        }

        // only keep items that have a style.
        for (i in newList.size - 1 downTo 0) {
            // Positions past the old list's end count as new.
            val oldItem: TWXContentItemWithRelation? = if (oldList != null && i < oldList.size) {
                oldList[i]
            } else {
                null
            }
            val newItem = newList[i]

            // new items should just appear.
            if (oldItem == null) {
                // Inserted items are notified without a style check, so a new item without a style
                // stays in the list.
                this.notifyItemInserted(i)
                continue
            }

            // there is a new item, but it has no style... it should be removed.
            if (this.getStyle(newItem) == null) {
                (newList as ArrayList).removeAt(i)
                this.notifyItemRemoved(i)
                continue
            }

            // Compares items using their equals, and equal items get no notification. The new item
            // must not be null here.
            if (newItem.item!! != oldItem.item) {
                this.notifyItemChanged(i)
                continue
            }
        }
    }

    /**
     * Adds the price to the text library of the content items.
     * @param contentItems the content items
     */

    protected fun processContentItems(contentItems: List<TWXContentItemWithRelation>?) {

        // Null input does nothing and never reaches preparingContentItemsAreDone. Each item either
        // gets an empty price at once or adds its product identifier to keys.
        if (contentItems == null) return

        val keys = ArrayList<String>()
        for (contentItem in contentItems) {

            // For collection links, the price comes from the first linked collection. With no
            // linked collections, no price is set and no key is added.
            if (contentItem.item!!.contentType == "collection-link") {
                if (contentItem.collections!!.isNotEmpty()) {
                    val collection = contentItem.collections!![0]
                    // Destructuring takes the sixth and tenth components, isFree and
                    // productIdentifier. isFree must not be null whenever a product identifier
                    // exists.
                    val (_, _, _, _, _, isFree, _, _, _, productIdentifier) = collection

                    if (productIdentifier != null && !isFree!!) {
                        keys.add(productIdentifier)
                    } else {
                        (contentItem.item!!.textLibrary as HashMap<String, String?>)["price"] = ""
                    }
                }
                continue
            }

            // any IAP products? we need the price.
            if (contentItem.item!!.productIdentifier != null && !contentItem.item!!.isFree) {
                keys.add(contentItem.item!!.productIdentifier!!)
            } else {
                (contentItem.item!!.textLibrary as HashMap<String, String?>)["price"] = ""
            }
        }

        // Example: with three items, one paid with identifier "a" and two free, keys holds "a".
        // The free items get an empty price, and the paid item waits for the price query.
        if (keys.size <= 0) {
            // continue processing, there are no products for this cell.
            Needle.onMainThread().execute { preparingContentItemsAreDone(contentItems) }

        } else {

            // request a price if there are IAP products found.
            Needle.onMainThread().execute {
                // The price request starts on the main thread with the context cast to Activity. A
                // null result means no answer came back.
                val purchaseRepository = TWXPurchaseRepository()
                purchaseRepository.getPrices(context as Activity, keys, object : TWXCallbackWithResult<List<SkuDetails>> {
                    override fun callback(result: List<SkuDetails>?) {

                        // no response / no internet?
                        if (result == null) {

                            // Only items without a price yet are filled, so free items keep their
                            // empty value. In reviewer mode a missing price becomes the literal
                            // text {price}; otherwise it becomes empty.
                            for (contentItem in contentItems) {
                                if (!contentItem.item!!.textLibrary!!.containsKey("price")) {
                                    if (TWXReaderSettings.isReviewerMode()) {
                                        (contentItem.item!!.textLibrary as HashMap<String, String?>)["price"] = "{price}"
                                    } else {
                                        (contentItem.item!!.textLibrary as HashMap<String, String?>)["price"] = ""
                                    }
                                }
                            }
                        } else {

                            for (contentItem in contentItems) {
                                if (!contentItem.item!!.textLibrary!!.containsKey("price")) {
                                    // Uses the same identifier that was added to keys: the first
                                    // linked collection's identifier for collection links, and the
                                    // item's own otherwise.
                                    var productIdentifier: String? = contentItem.item!!.productIdentifier
                                    if (contentItem.item!!.contentType == "collection-link") {
                                        if (contentItem.collections!!.isNotEmpty()) {
                                            productIdentifier = contentItem.collections!![0].productIdentifier
                                        }
                                    }
                                    // there is a price.
                                    var foundPrice = false
                                    // The first product whose sku matches wins. If none matches,
                                    // the literal {price} is stored.
                                    for (product in result) {
                                        if (product?.sku == productIdentifier) {
                                            (contentItem.item!!.textLibrary as HashMap<String, String?>)["price"] = product?.price
                                            foundPrice = true
                                            break
                                        }
                                    }

                                    if (!foundPrice) {
                                        (contentItem.item!!.textLibrary as HashMap<String, String?>)["price"] = "{price}"
                                    }

                                }
                            }
                        }

                        // continue processing.
                        Needle.onMainThread().execute { preparingContentItemsAreDone(contentItems) }
                    }
                })
            }
        }
    }

    /**
     * Return the correct style (or null when it doesn't have a valid style) for this design
     */
    protected abstract fun getStyle(contentItemWithRelation: TWXContentItemWithRelation): TWXIStyle?

    /**
     * Whether webviewer and embedded-webviewer content items are rendered as web content.
     */
    protected abstract fun allowWebContent(): Boolean

    /**
     * Continue showing the cells
     */
    protected abstract fun preparingContentItemsAreDone(contentItems: List<TWXContentItemWithRelation>)

    /**
     * These view types are distinct from -1, the error type returned by getItemViewType.
     */
    companion object {

        private const val VIEW_TYPE_ITEM_STYLE_NORMAL = 4
        private const val VIEW_TYPE_ITEM_STYLE_WEBVIEWER = 5
        private const val VIEW_TYPE_ITEM_STYLE_COLLECTION_WEBVIEWER = 6
    }
}
