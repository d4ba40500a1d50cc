/*
 * Wraps a PDFViewCtrl in a FrameLayout and sets it up through a UIExtensionsManager so that only
 * link handling, local file support and pan/zoom stay active. A public init overload must run
 * first. Both call the private init, which creates the manager, adds its content view as a
 * full-size child and strips tool handlers and modules. They then either assign a PDFDoc or open a
 * file by path, and choose a page layout mode from the display's width and height. Tapped URI
 * links go to the TWXPdfIHandler, and the lifecycle, configuration and key methods forward to the
 * manager once it exists.
 */
package com.allalin.pdflibrary.view

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.foxit.sdk.PDFException
import com.foxit.sdk.PDFViewCtrl
import com.foxit.sdk.pdf.PDFDoc
import com.foxit.sdk.pdf.actions.Action
import com.foxit.sdk.pdf.actions.URIAction
import com.foxit.sdk.pdf.annots.Link
import com.foxit.uiextensions.Module
import com.foxit.uiextensions.ToolHandler
import com.foxit.uiextensions.UIExtensionsManager
import com.allalin.pdflibrary.handler.TWXPdfIHandler

class TWXPdfViewer : FrameLayout {

    /**
     * Both constructors store the context, and init, the lifecycle forwards and onKeyDown cast it
     * to Activity, so a non-Activity context throws ClassCastException there.
     */
    private var appContext : Context
    private var pdfViewCtrl : PDFViewCtrl
    private var handler : TWXPdfIHandler? = null
    /**
     * Stays null until a public init runs; the forwarding methods check for null, while the init
     * code relies on !! after creating it.
     */
    private var manager : UIExtensionsManager? = null
    var onTouchInterceptListener : OnTouchInterceptListener? = null
    /**
     * Only the private init reads this, when it sets the zoom limit, so setMaxScale has to be
     * called before init for the value to reach the control.
     */
    var maxScale : Float = 4.0f
        private set

    /**
     * Returning true from onInterceptTouch makes this layout intercept the gesture instead of
     * passing it to the child views.
     */
    interface OnTouchInterceptListener {
        fun onInterceptTouch(event: MotionEvent): Boolean
    }

    constructor(context: Context) : super(context) {
        appContext = context
        pdfViewCtrl = PDFViewCtrl(context)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        pdfViewCtrl = PDFViewCtrl(context)
        appContext = context
    }

    /**
     * Takes a whole number, so 3 becomes 3.0f; because the property setter is private, this is the
     * only way to change it from outside.
     */
    fun setMaxScale(maxScale : Int) {
        this.maxScale = maxScale.toFloat()
    }

    /**
     * The same listener is also set on the viewer control, so touches consumed by the child still
     * reach it.
     */
    override fun setOnTouchListener(l: OnTouchListener) {
        super.setOnTouchListener(l)
        this.pdfViewCtrl.setOnTouchListener(l)
    }

    /**
     * Intercepts when the listener returns true; otherwise, or when no listener is set, the
     * default FrameLayout decision applies.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return onTouchInterceptListener?.let {
            if(it.onInterceptTouch(ev)) {
                true
            } else {
                super.onInterceptTouchEvent(ev)
            }
        } ?: run {
            super.onInterceptTouchEvent(ev)
        }
    }

    /**
     * Uses a document that is already loaded, so no path or password is involved and the zoom is
     * not changed.
     */
    fun init(handler : TWXPdfIHandler, isTwoUp : Boolean, pdfDoc : PDFDoc?) {
        init(handler)
        pdfViewCtrl.doc = pdfDoc
        if(isTwoUp) {
            // Two-up layout only when the display is wider than it is tall
            val metrics = DisplayMetrics()
            // From API 30 the context's own display is used; on older versions the context must be
            // an Activity to reach the window manager's default display.
            val defaultDisplay = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) appContext.display
            else (appContext as Activity).windowManager.defaultDisplay

            defaultDisplay!!.getMetrics(metrics)
            // For example, 2400x1080 gives mode 5, while 1080x2400 or a square 1080x1080 gives
            // mode 1.
            if (metrics.widthPixels > metrics.heightPixels.toFloat()) {
                pdfViewCtrl.pageLayoutMode = 5
            } else {
                pdfViewCtrl.pageLayoutMode = 1
            }
        } else {
            pdfViewCtrl.pageLayoutMode = 1
        }
    }

    /**
     * The password is turned into bytes with toByteArray, which encodes it as UTF-8.
     */
    fun init(handler : TWXPdfIHandler?, isTwoUp : Boolean, path : String?, password : String) {
        init(handler)
        val defaultDisplay = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) appContext.display
        else (appContext as Activity).windowManager.defaultDisplay

        // This runs after the private init, which is what makes manager non-null here.
        manager!!.openDocument(path, password.toByteArray())
        if(isTwoUp) {
            val metrics = DisplayMetrics()
            defaultDisplay!!.getMetrics(metrics)
            if (metrics.widthPixels > metrics.heightPixels.toFloat()) {
                pdfViewCtrl.pageLayoutMode = 5
            } else {
                pdfViewCtrl.pageLayoutMode = 1
            }

        } else {
            pdfViewCtrl.pageLayoutMode = 1
        }
        // Zoom is set last, after the document is open and the layout mode is chosen.
        pdfViewCtrl.zoom = 0f
    }

    /**
     * Every public init call runs this, so each call creates a new manager and adds another
     * content view.
     */
    private fun init(hn : TWXPdfIHandler?) {
        handler = hn
        manager = UIExtensionsManager(appContext, pdfViewCtrl)
        manager!!.enableBottomToolbar(false)
        manager!!.enableTopToolbar(false)
        // attach and onCreate both take the context as an Activity.
        manager!!.setAttachedActivity(appContext as Activity)
        manager!!.onCreate(appContext as Activity, pdfViewCtrl, null)
        pdfViewCtrl.setUIExtensionsManager(manager)
        pdfViewCtrl.setMaxZoomLimit(maxScale)

        // The manager's content view fills this layout in both directions.
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(manager!!.contentView, params)

        // Unregister every tool handler except the ones needed for links, local files and pan/zoom
        val fields = ToolHandler::class.java.declaredFields
        // field[null] reads static fields only; a field that is not static, not a String or not
        // accessible throws and is skipped by the empty catch.
        for (field in fields) {
            try {
                val toolType = field[null] as String
                if (toolType.isNotEmpty() && shouldUnload(toolType)) {
                    val toolHandler = manager!!.getToolHandlerByType(toolType)
                    if (toolHandler != null) {
                        manager!!.unregisterToolHandler(toolHandler)
                    }
                }
            } catch (e: Exception) {
            }
        }

        // Unload every module except the ones needed for links, local files and pan/zoom
        val modules = Module::class.java.declaredFields
        // Module names go through the same pass, and a module is unloaded only if the manager
        // returns one for that name.
        for (field in modules) {
            try {
                val moduleName = field[null] as String
                if (moduleName.isNotEmpty() && shouldUnload(moduleName)) {
                    val module = manager!!.getModuleByName(moduleName)
                    if (module != null) {
                        module.unloadModule()
                    }
                }
            } catch (e: Exception) {
            }
        }

        manager!!.enableLinks(true)
        manager!!.setAttachedActivity(appContext as Activity)
        manager!!.setLinkEventListener(object : UIExtensionsManager.ILinkEventListener {
            override fun onLinkTapped(linkInfo : UIExtensionsManager.LinkInfo) : Boolean {
                Log.d(this@TWXPdfViewer.javaClass.simpleName, linkInfo.linkType.toString())
                val link = linkInfo.link
                if (link is Link) {
                    try {
                        val linkAction: Action = link.action
                        // Only URI actions reach the handler; any other action type falls through
                        // to return false.
                        if (linkAction.type == Action.e_TypeURI) {
                            val action = URIAction(link.action)
                            handler?.let {
                                // Only an encoded space and an encoded plus are decoded; other
                                // escapes stay as they are. For example "a%20b%2Bc" becomes "a b+c".
                                it.onLinkClicked(action.uri.replace("%20", " ").replace("%2B", "+", ignoreCase = true), appContext, pdfViewCtrl)
                            }
                            // The tap is reported as handled even when no handler is set.
                            return true
                        }
                    } catch (e1: PDFException) {
                        handler?.let {
                            it.onPDFException(e1, appContext)
                        }
                    }
                }
                return false
            }
        })
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        // A colour with zero alpha, so links get no visible highlight.
        manager!!.setLinkHighlightColor(0x00000000);
    }

    /**
     * The comparison is exact, including case and spaces, so a constant such as "link module"
     * would be unloaded; the same check serves tool types and module names.
     */
    private fun shouldUnload(moduleName: String) : Boolean {
        return (moduleName != "Link Module"
                && moduleName != "Local Module"
                && moduleName != "Pan Zoom Module")
    }

    /**
     * Each lifecycle forward does nothing before init, because manager is still null then.
     */
    fun onStart() {
        manager?.let {
            it.onStart(appContext as Activity)
        }
    }

    fun onStop() {
        manager?.let {
            it.onStop(appContext as Activity)
        }
    }

    fun onPause() {
        manager?.let {
            it.onPause(appContext as Activity)
        }
    }

    fun onResume() {
        manager?.let {
            it.onResume(appContext as Activity)
        }
    }

    /**
     * Makes the same manager call as onDestroy.
     */
    fun onDestroyFragment() {
        manager?.let {
            it.onDestroy(appContext as Activity)
        }
    }

    fun onDestroy() {
        manager?.let {
            it.onDestroy(appContext as Activity)
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        manager?.let {
            it.onConfigurationChanged(appContext as Activity, newConfig)
        }
    }

    /**
     * The manager sees the key first, and FrameLayout's default handling runs only if it returns
     * false or there is no manager.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return manager?.let {
            it.onKeyDown(appContext as Activity, keyCode, event) || super.onKeyDown(keyCode, event)
        } ?: run {
            super.onKeyDown(keyCode, event)
        }
    }

    val currentPage: Int
        get() = pdfViewCtrl.currentPage

    fun registerPageEventListener(iPageEventListener: PDFViewCtrl.IPageEventListener?) {
        pdfViewCtrl.registerPageEventListener(iPageEventListener)
    }

    fun registerGestureEventListener(iGestureEventListener: PDFViewCtrl.IGestureEventListener?) {
        pdfViewCtrl.registerGestureEventListener(iGestureEventListener)
    }

    fun registerDocEventListener(listener: PDFViewCtrl.IDocEventListener?) {
        pdfViewCtrl.registerDocEventListener(listener)
    }

    /**
     * Out-of-range requests are ignored: with 10 pages, 9 is accepted while 10 or -1 is dropped,
     * and nothing happens without a document.
     */
    fun gotoPage(page : Int) {
        if (page >= 0 && pdfViewCtrl.doc != null && page < pdfViewCtrl.pageCount) {
            pdfViewCtrl.gotoPage(page)
        }
    }

    /**
     * Any exception thrown while reading the count from the control gives 0.
     */
    val pageCount : Int
        get() = try {
            pdfViewCtrl.pageCount
        } catch (e : Exception) {
            0
        }

    /**
     * The return type is non-null, so if the control has no document, Kotlin's null check throws
     * here.
     */
    fun getDoc(): PDFDoc {
        return pdfViewCtrl.doc
    }


}
