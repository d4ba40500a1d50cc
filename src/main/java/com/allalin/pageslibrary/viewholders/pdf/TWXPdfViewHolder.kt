/*
 * Shows a PDF file for a TWXWebviewer element inside a TWXPdfViewer. onBind gets the file and
 * handler from the adapter's listener. It starts the viewer if the file exists and otherwise
 * reports an exception. Touches from both the touch listener and the intercept hook go through the
 * private onTouch. That method decides once per gesture whether parent horizontal views may take a
 * sideways drag. Lifecycle callbacks map onto the viewer's pause, resume, stop and destroy.
 */
package com.allalin.pageslibrary.viewholders.pdf

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.models.TWXWebviewer
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.allalin.pdflibrary.handler.TWXPdfIHandler
import com.allalin.pdflibrary.view.TWXPdfViewer
import java.io.File

class TWXPdfViewHolder(context: Context?) : TWXBaseArticleViewHolder<TWXPdfViewer, TWXWebviewer>(context!!, TWXPdfViewer(context)),
    View.OnTouchListener, TWXPdfViewer.OnTouchInterceptListener {

    private var webviewer: TWXWebviewer? = null
    private var adapter: TWXArticleRecyclerPageAdapter? = null
    private var startX = 0f
    private var startY = 0f
    /**
     * Set once a gesture's horizontal decision has been made, and cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    private var requestDissalowed = false

    interface Listener {
        fun getPdfFile(webviewer: TWXWebviewer?): File?
        fun getPdfHandler(): TWXPdfIHandler?
    }

    init {
        // Both hooks feed the same onTouch, so a gesture is tracked whether it is intercepted or
        // delivered.
        baseView?.setOnTouchListener(this)
        baseView?.onTouchInterceptListener = this
        setIsRecyclable(false)
    }

    override fun getId(): String {
        return webviewer!!.id
    }

    override fun onBackgroundIsLoaded() {}

    override fun onBind(element: TWXWebviewer?, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        super.onBind(element, adapter, showDebugInfo)
        this.webviewer = element
        this.adapter = adapter

        // A null file or handler throws here, while a file missing from disk is passed to
        // onArticlePageException.
        val file = adapter!!.listener.getPdfFile(element)!!
        if (file.exists()) {
            baseView?.init(adapter.listener.getPdfHandler()!!, false, file.getPath(), "")
        } else {
            adapter.listener.onArticlePageException(RuntimeException(context.getResources().getString(R.string.file_not_exist)))
        }
    }

    override fun onUnBind() {
        // Unbinding only pauses the viewer. Stopping and releasing it happen in onDestroy.
        baseView?.onPause()
    }

    override fun onDestroy() {
        baseView?.onStop()
        baseView?.onDestroy()
    }

    override fun onPause() {
        baseView?.onPause()
    }

    override fun onResume() {
        baseView?.onResume()
    }

    private fun onTouch(motionEvent: MotionEvent?) {
        if (motionEvent!!.action == MotionEvent.ACTION_DOWN) {
            startX = motionEvent.x
            startY = motionEvent.y
            // Parents are blocked at touch-down so the viewer sees the drag before any horizontal
            // container can claim it.
            TWXViewHelper.requestDisallowHorizontalViews(baseView!!, true)
        } else if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
            requestDissalowed = false
        } else {
            if (TWXViewHelper.isScrollingHorizontally(adapter!!.density, startY, startX, motionEvent, 20) == true && !requestDissalowed) {
                // For example, with startX 300, a move to x 350 gives -50 (a rightward drag). On
                // page 0 this releases the parents so they can scroll back. With startX 300 and x
                // 250, the result is +50, which releases them only on the last page. Every other
                // horizontal drag keeps them blocked.
                if (startX - motionEvent.x < 0 && baseView?.currentPage == 0) {
                    TWXViewHelper.requestDisallowHorizontalViews(baseView, false)
                } else if (startX - motionEvent.x > 0 && baseView?.currentPage == baseView!!.pageCount - 1) {
                    TWXViewHelper.requestDisallowHorizontalViews(baseView, false)
                } else {
                    TWXViewHelper.requestDisallowHorizontalViews(baseView!!, true)
                }
                requestDissalowed = true
            }
        }
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        onTouch(motionEvent)
        // The result is the viewer's own handling of the event, and a null baseView throws.
        return baseView?.onTouchEvent(motionEvent)!!
    }

    override fun onInterceptTouch(event: MotionEvent): Boolean {
        onTouch(event)
        // Returning false leaves the event with the viewer's children, and this hook only observes
        // it.
        return false
    }

    override fun onStartRescale() {}

    override fun onEndRescale() {}

    override fun onReset(animated: Boolean, sender: Any?) {}

}
