/*
 * Shows a single image content item as a detail page. newInstance stores project, collection,
 * style, item id and position in the arguments bundle under fixed keys. When content is ready,
 * onCreateContentCompleteView makes one full-size ImageView the only child of the main layout. It
 * resolves the file path on a background thread and lets Picasso load it on the main thread, and a
 * load failure is reported through onContentItemError. Taps toggle the navigation tools, which are
 * hidden whenever this page is the visible one on load or build.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import needle.Needle
import java.io.File

internal class TWXDetailPageImage: TWXDetailPage(), View.OnClickListener {

    companion object {

        @JvmStatic
        fun newInstance(position: Int, project: TWXProject?, collection: TWXCollection?, style: TWXCollectionStyle?, contentItemId: String?): TWXDetailPageImage {
            val fragment = TWXDetailPageImage()
            val b = Bundle()
            b.putParcelable("project", project)
            b.putParcelable("collection", collection)
            b.putParcelable("style", style)
            b.putString("contentItemId", contentItemId)
            b.putInt("position", position)
            fragment.arguments = b
            return fragment
        }

    }

    /**
     * Non-null means the image view is already built. This stops repeated completion callbacks
     * from building it again.
     */
    var imageView: ImageView? = null

    override fun onLoad() {
        super.onLoad()

        // Both non-null assertions throw if the context or the service is missing.
        val analyticsService = TWXAnalyticsService.getInstance(activityContext!!)!!
        analyticsService.trackContentItemIdView(project!!, collection, contentItem, 0)

        changeToCorrectNavigation()
    }

    override fun onCreateLoadView() {
        // Cleared before the base call so that the next content completion builds a fresh image
        // view.
        imageView = null
        super.onCreateLoadView()
    }

    private fun changeToCorrectNavigation() {
        // Pages that are not visible leave the navigation state alone.
        val visible = detailViewPager!!.isFragmentVisible(this)
        if (visible) {
            onDetailPageHideNavigationTools()
        }
    }

    override fun onCreateContentCompleteView() {

        // The loading layout is removed even when the image view already exists.
        if (mainLayout != null && loadingLayout != null) {
            mainLayout!!.removeView(loadingLayout)
        }

        if (imageView == null) {

            super.onCreateContentCompleteView()

            changeToCorrectNavigation()

            imageView = ImageView(activityContext)
            val fill = ViewGroup.LayoutParams.MATCH_PARENT
            val params = RelativeLayout.LayoutParams(fill, fill)

            // Clears any remaining children so the image fills the layout alone.
            mainLayout!!.removeAllViews()
            mainLayout!!.addView(imageView, params)

            imageView!!.setOnClickListener(this)

            // Resolve the local path in the background, then load the image on the main thread
            val worker = object: Runnable {
                override fun run() {

                    // The path is resolved off the main thread. A null content item throws on the
                    // background thread.
                    val contentPath = contentItem!!.localPath(activityContext)

                    val worker2 = object: Runnable {
                        override fun run() {
                            val callback = object: Callback {
                                override fun onSuccess() {}
                                override fun onError(e: Exception) {
                                    // If the page is no longer attached when Picasso reports the
                                    // error, getString can throw IllegalStateException. That
                                    // exception is logged instead of crashing.
                                    try {
                                        this@TWXDetailPageImage.onContentItemError(this@TWXDetailPageImage.getString(R.string.error_no_content_available))
                                    } catch (ex: java.lang.IllegalStateException) {
                                        TWXLogger.error(ex)
                                    }
                                }
                            }

                            // fit() waits until the view is measured, and centerInside keeps the
                            // image's aspect ratio within the bounds.
                            Picasso.get().load(File(contentPath)).fit().centerInside().into(imageView, callback)
                        }
                    }
                    Needle.onMainThread().execute(worker2)

                }
            }

            Needle.onBackgroundThread().execute(worker)

        }
    }

    override fun onClick(v: View) {
        onDetailPageToggleNavigationTools()
    }

    override fun onBackPressed(): Boolean {
        // Returning false leaves back handling to the caller.
        return false
    }

}
