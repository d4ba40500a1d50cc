/*
 * Shows a collection's download progress as a cover image, a title with a size line, a progress
 * bar, and one button that is either Stop or Retry. The host pushes item updates into
 * onArticleDownloadedUpdateProgress. Each update moves that item's percentage in
 * offlineProgressZipFiles and adjusts the running byte total sizeDownloaded, which
 * calculateOfflineProgress turns into a percentage and text. A 7-second watchdog timer compares
 * the percentage between ticks and, when it stalls, either asks the host activity to retry or
 * switches to the Retry state. State arrives through bundles (arguments, setData,
 * setTotalToDownload), and the host activity must be a TWXBaseCollectionActivity so button text
 * and retries can be forwarded to it.
 */
package com.allalin.articlelibrary.ui.activities.loading.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutLoadingCollectionBinding
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDiskUsageKit
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import java.util.Timer
import java.util.TimerTask

/**
 * The binding is lateinit and set in onCreateView, so every public method here except the
 * companion keys needs the view to have been created.
 */
class TWXDownloadProgressFragment : Fragment() {

    private lateinit var layoutLoadingCollectionBinding: LayoutLoadingCollectionBinding
    private lateinit var fragmentView: View
    /**
     * Set once every image has reported completion; read together with areAllZipsDownloaded in
     * calculateOfflineProgress.
     */
    private var areAllImagesDownloaded = false
    private var areAllZipsDownloaded = false
    /**
     * Counts automatic retries made by the watchdog; a manual Retry tap resets it to 0.
     */
    private var retryCount = 0
    /**
     * Raised only through increseDownloadError; any nonzero value makes the next stalled tick show
     * Retry instead of retrying silently.
     */
    private var downloadErrorCount = 0
    private var timer: Timer? = null
    private var valueProgressBarInRetry: Long = 0
    /**
     * Percentage 0..100 shown on the bar, which uses max 100; the watchdog compares it between
     * ticks.
     */
    var valueProgressBar = 0
        private set
    private var style: TWXCollectionStyle? = null
    /**
     * Item id to percent 0..100. Only ids already present are updated, because the progress
     * handler uses replace, so ids must be seeded by setDefaultOfflineFileSizeProgress or a bundle
     * map.
     */
    var offlineProgressZipFiles: MutableMap<String, Int>? =
        HashMap()
        private set
    /**
     * Image tag to stage string; only the entry count is used, against the number of expected
     * images.
     */
    private var offlineProgressImages: MutableMap<String, String>? =
        HashMap()
    /**
     * Article tag to stage string; its size is compared with the number of expected files to
     * detect that every article finished.
     */
    private var offlineProgressArticles: MutableMap<String, String>? =
        HashMap()
    /**
     * Percentage seen at the previous watchdog tick; it starts at 0, so a bar still at 0 after the
     * first 7 seconds counts as stalled.
     */
    private var retryProgressValue = 0
    private var titleText: String? = ""
    private var progressSizeFiles: Long = 0
    /**
     * Total bytes expected; while it is 0 calculateOfflineProgress does nothing and the size text
     * is not updated.
     */
    private var sizeToDownloadTotal: Long = 0
    /**
     * Estimated bytes downloaded, kept as the sum of each file's size scaled by its current
     * percentage.
     */
    private var sizeDownloaded: Long = 0
    /**
     * retryCount runs from 0 through this value before giving up, so the watchdog makes 87
     * automatic retries, one per stalled 7-second tick.
     */
    private val maxRetryCount = 86
    private var textMessageInRetry: String? = null
    /**
     * Timer callbacks run on a background thread; this handler moves them to the main thread
     * before views are touched.
     */
    val handler = Handler(Looper.getMainLooper())
    private lateinit var timerTask: TimerTask

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        layoutLoadingCollectionBinding = LayoutLoadingCollectionBinding.inflate(layoutInflater, container, false)
        // Layout and button-text work below reads this binding, so it must be inflated first.
        fragmentView = layoutLoadingCollectionBinding.root
        // The shared layout's button reads Cancel; a collection's download starts in the stop state.
        setCancelButton()
        // Without arguments the bar stays indeterminate until setData or
        // setDefaultOfflineFileSizeProgress supplies real progress.
        if (arguments != null) {
            getBundleData(arguments!!)
        } else {
            layoutLoadingCollectionBinding.progressBar.setIndeterminate(true)
        }
        setColors()
        layoutLoadingCollectionBinding.progressBar.max = 100
        // Consumes every touch so nothing beneath the fragment reacts while the download runs.
        fragmentView.setOnTouchListener { _: View?, _: MotionEvent? -> true }
        // The action depends on the current label: Stop removes the fragment and goes back; Retry
        // restarts the watchdog, restores the plain title and asks the host to retry, then clears
        // both counters so the new attempt starts fresh.
        layoutLoadingCollectionBinding.cancelButton.setOnClickListener { v: View? ->
            if (layoutLoadingCollectionBinding.cancelButton.text.toString()
                    .equals(resources.getString(R.string.offline_button_stop), ignoreCase = true)
            ) {
                autoDestroyFragment()
                requireActivity().onBackPressed()
            } else {
                makeMessageAndButtoDissapearAndReappear()
                startTimer()
                layoutLoadingCollectionBinding.txtTitle.text = titleText
                layoutLoadingCollectionBinding.progressBar.visibility = View.VISIBLE
                retryDownload()
                retryCount = 0
                downloadErrorCount = 0
            }
        }
        // Starts the stall watchdog as soon as the view exists.
        startTimer()
        return fragmentView
    }

    override fun onDestroyView() {
        // Cancels the watchdog so no further ticks are scheduled once the view is gone.
        stopTimer()
        super.onDestroyView()
    }

    fun onArticleDownloadedUpdateProgress(
        stage: Int,
        itemId: String,
        itemTag: String,
        progressValue: Int,
        offlineFileSizes: Map<String, Long>,
        offlineImageSize: Map<String, Int>
    ) {
        // Null when the fragment is detached, in which case the whole update is dropped.
        val freeSpaceAvailable =
            context?.let { TWXReaderSettings.maxFreeSpace(it) }
        if (freeSpaceAvailable != null) {
            // The size check applies only when free space is at least 1; then a total larger than
            // it switches to Retry with the no-space message.
            if (1 <= freeSpaceAvailable && sizeToDownloadTotal > freeSpaceAvailable) {
                setRetryButton(true)
            } else {
                // Once Retry is showing, updates are ignored until the user taps it and the label
                // returns to Stop.
                if (!layoutLoadingCollectionBinding.cancelButton.text.toString()
                        .equals(resources.getString(R.string.retry_button), ignoreCase = true)
                ) {
                    if (stage == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED || stage == TWXArticleUpdate.STAGE_ARTICLE_CANCELED) { // article
                        // Removes the file's old contribution, marks it at 100, then adds the full
                        // size back. Example: a 2000-byte file at 40% subtracts 2000/100*40 = 800,
                        // then adds 2000, a net gain of 1200.
                        calculateSizeDownloaded(offlineFileSizes, false, itemId)
                        offlineProgressZipFiles!!.replace(itemId, 100)
                        offlineProgressArticles!![itemTag] = stage.toString()
                        calculateSizeDownloaded(offlineFileSizes, true, itemId)
                        if (offlineProgressArticles!!.size == offlineFileSizes.size) {
                            areAllZipsDownloaded = true
                        }
                        calculateOfflineProgress(offlineFileSizes)
                    } else if (stage == TWXArticleUpdate.STAGE_ARTICLE_PROGRESS) { // zip
                        // Only raises known ids; a smaller or equal percentage, such as a late or
                        // repeated event, is ignored so the byte total never goes backwards.
                        if (offlineProgressZipFiles != null && offlineProgressZipFiles!!.isNotEmpty() && offlineProgressZipFiles!![itemId] != null && progressValue > offlineProgressZipFiles!![itemId]!!) {
                            calculateSizeDownloaded(offlineFileSizes, false, itemId)
                            offlineProgressZipFiles!!.replace(itemId, progressValue)
                            calculateSizeDownloaded(offlineFileSizes, true, itemId)
                            calculateOfflineProgress(offlineFileSizes)
                        }
                    } else if (stage == TWXArticleUpdate.STAGE_IMAGE_COMPLETED) { // image
                        offlineProgressImages!![itemTag] = stage.toString()
                        // Marks images done once as many distinct tags have completed as there are
                        // expected image sizes.
                        if (offlineProgressImages!!.size == offlineImageSize.size) {
                            areAllImagesDownloaded = true
                        }
                        calculateOfflineProgress(offlineFileSizes)
                    } else if (stage == TWXArticleUpdate.STAGE_ARTICLE_ERROR) { // no space left
                        // An error switches to Retry only when free space is at most 0; other
                        // errors are left to the watchdog.
                        if (freeSpaceAvailable <= 0) {
                            setRetryButton(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds or removes one file's share of sizeDownloaded for its current percentage; callers
     * subtract before changing the percentage and add afterwards, so the total stays consistent.
     */
    private fun calculateSizeDownloaded(
        offlineZipFiles: Map<String, Long>,
        isSum: Boolean,
        id: String?
    ) {
        // Does nothing for unknown ids or files without a recorded size or percentage.
        if (id != null && sizeDownloaded >= 0 && offlineZipFiles[id] != null && offlineProgressZipFiles != null && offlineProgressZipFiles!![id] != null) {
            if (!isSum) {
                // Integer division runs first, so 250 bytes at 50% counts as 2*50 = 100.
                sizeDownloaded -= offlineZipFiles[id]!! / 100 * offlineProgressZipFiles!![id]!!
            } else {
                // At 100% the exact size is added, so a finished file is not shortened by the
                // rounding above.
                sizeDownloaded += if (offlineProgressZipFiles!![id] != null && offlineProgressZipFiles!![id] == 100) {
                    offlineZipFiles[id]!!
                } else {
                    offlineZipFiles[id]!! / 100 * offlineProgressZipFiles!![id]!!
                }
            }
        }
    }

    /**
     * Set the progressbar to 100%
     */
    fun setCompleteProgressBar() {
        // Stops the watchdog so a finished download is never retried or flagged as stalled.
        stopTimer()
        valueProgressBar = 100
        layoutLoadingCollectionBinding.progressBar.progress = valueProgressBar
        // Shows the total as both the downloaded and the full size, under the title.
        if (sizeToDownloadTotal != 0L) {
            val sizeToString =
                TWXDiskUsageKit.readableFileSize(sizeToDownloadTotal)
            if (context != null) {
                val txtProgress = """
     $titleText
     
     
     """.trimIndent() + requireContext().resources.getString(R.string.download_progress_size)
                    .replace("%%PROGRESS_SIZE%%", sizeToString)
                    .replace(
                        "%%SIZE_TOTAL%%",
                        sizeToString,
                        ignoreCase = false
                    )
                layoutLoadingCollectionBinding.txtTitle.text = txtProgress
            }
        }
    }

    /**
     * Converts sizeDownloaded into a percentage and a size line, only while the total is known and
     * not yet reached; the final 100% comes from setCompleteProgressBar. Example: 30 MB of 120 MB
     * gives 100*30/120 = 25.
     */
    private fun calculateOfflineProgress(offlineZipFiles: Map<String, Long>) {
        if (sizeToDownloadTotal != 0L && sizeDownloaded < sizeToDownloadTotal) {
            valueProgressBar = (100 * sizeDownloaded / sizeToDownloadTotal).toInt()
            layoutLoadingCollectionBinding.progressBar.progress = valueProgressBar
            progressSizeFiles = sizeDownloaded
            if (areAllZipsDownloaded && !areAllImagesDownloaded && valueProgressBar != 100) {
                progressSizeFiles = (offlineZipFiles.size + offlineProgressImages!!.size).toLong()
            }
            if (context != null) {
                var txtProgress = """
     $titleText
     
     """.trimIndent()

                // Fills the string resource's placeholders with readable sizes.
                txtProgress += requireContext().resources.getString(R.string.download_progress_size)
                    .replace("%%PROGRESS_SIZE%%", TWXDiskUsageKit.readableFileSize(progressSizeFiles))
                    .replace(
                        "%%SIZE_TOTAL%%",
                        TWXDiskUsageKit.readableFileSize(sizeToDownloadTotal)
                    )
                layoutLoadingCollectionBinding.txtTitle.text = txtProgress
            }
            if (textMessageInRetry != null &&
                layoutLoadingCollectionBinding.cancelButton.text.toString()
                    .equals(resources.getString(R.string.retry_button), ignoreCase = true) &&
                !textMessageInRetry.equals(
                    layoutLoadingCollectionBinding.txtTitle.text.toString(),
                    ignoreCase = true
                )
            ) {
                if (valueProgressBarInRetry != 0L) {
                    setCancelButton()

                }
            }
        }
    }


    private fun stopTimer() {
        // A cancelled Timer cannot be scheduled again, so startTimer always builds a new one.
        if (timer != null) {
            timer!!.cancel()
            timer!!.purge()
        }
    }

    private fun startTimer() {
        // Cancels any running watchdog first so only one timer ever ticks.
        stopTimer()
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                handler.post { checkIfProgresHasChanged() }
            }
        }
        // First tick after 7 seconds, then every 7 seconds.
        timer!!.schedule(timerTask, 7000, 7000)
    }

    /**
     * Runs on the main thread through handler. If the percentage has not moved since the last
     * tick, it shows Retry when errors were reported, otherwise retries automatically until
     * maxRetryCount is passed.
     */
    fun checkIfProgresHasChanged() {
        if (retryProgressValue == valueProgressBar) {
            if (downloadErrorCount > 0) {
                setRetryButton(false)
            } else {
                if (retryCount <= maxRetryCount) {
                    retryCount++
                    retryDownload()
                } else {
                    setRetryButton(false)
                }
            }
        }
        // Always stores the current value, so each tick compares only against the previous one.
        retryProgressValue = valueProgressBar
    }

    private fun autoDestroyFragment() {
        stopTimer()
        // Removing the fragment can throw IllegalStateException, for example when committing after
        // the activity saved its state; the exception is ignored and the fragment stays.
        try {
            val fragmentTransaction =
                requireActivity().supportFragmentManager.beginTransaction()
            fragmentTransaction.remove(this@TWXDownloadProgressFragment).commit()
        } catch (_: IllegalStateException) {
        }
    }

    /**
     * Sets the progress of each offline file to 0% and resets the progressbar.
     *
     * @param offlineZipFiles Map of the offline downloaded files
     */
    fun setDefaultOfflineFileSizeProgress(offlineZipFiles: Map<String, Long>) {
        // Seeds every expected file at 0% so later progress events find their ids.
        for ((key) in offlineZipFiles) {
            offlineProgressZipFiles!![key] = 0
        }
        // Switches the bar out of the indeterminate mode it may have been given when no data was
        // present.
        layoutLoadingCollectionBinding.progressBar.isIndeterminate = false
        layoutLoadingCollectionBinding.progressBar.progress = 0
    }

    private fun setColors() {
        // Uses the collection's text and background colours when a style was supplied, otherwise
        // black on white.
        if (style != null) { // style color
            layoutLoadingCollectionBinding.progressBar.indeterminateDrawable.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    TWXColorKit.parseColor(style!!.textColor),
                    BlendModeCompat.SRC_IN
                )
            layoutLoadingCollectionBinding.progressBar.progressTintList = ColorStateList.valueOf(
                TWXColorKit.parseColor(style!!.textColor)
            )
            layoutLoadingCollectionBinding.cancelButton.setTextColor(
                TWXColorKit.parseColor(
                    style!!.textColor
                )
            )
            layoutLoadingCollectionBinding.cancelButton.setBackgroundColor(
                TWXColorKit.parseColor(
                    style!!.backgroundColor
                )
            )
            layoutLoadingCollectionBinding.cancelButton.strokeColor =
                ColorStateList.valueOf(
                    TWXColorKit.parseColor(
                        style!!.textColor
                    )
                )
            layoutLoadingCollectionBinding.txtTitle.setTextColor(
                TWXColorKit.parseColor(
                    style!!.textColor
                )
            )
            fragmentView.setBackgroundColor(TWXColorKit.parseColor(style!!.backgroundColor))
        } else { // black 000000
            layoutLoadingCollectionBinding.progressBar.indeterminateDrawable.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.BLACK, BlendModeCompat.SRC_IN)
            layoutLoadingCollectionBinding.progressBar.progressTintList =
                TWXColorKit.setButtonColorTint(Color.BLACK, Color.BLACK, Color.BLACK)
            layoutLoadingCollectionBinding.cancelButton.setBackgroundColor(Color.WHITE)
            layoutLoadingCollectionBinding.cancelButton.strokeColor =
                ColorStateList.valueOf(Color.BLACK)
            layoutLoadingCollectionBinding.cancelButton.setTextColor(Color.BLACK)
            layoutLoadingCollectionBinding.txtTitle.setTextColor(Color.BLACK)
            fragmentView.setBackgroundColor(Color.WHITE)
        }
    }

    /**
     * Applies a later bundle to an already created view; a null bundle puts the bar back into
     * indeterminate mode.
     */
    fun setData(bundle: Bundle?) {
        if (bundle != null) {
            getBundleData(bundle)
            setColors()
        } else {
            layoutLoadingCollectionBinding.progressBar.isIndeterminate = true
        }
    }

    fun setTotalToDownload(bundle: Bundle?) {
        if (bundle != null) {
            // Zero values are skipped, so neither size can be reset to 0 through this call.
            if (bundle.getLong("totalSizeToDownload", 0) != 0L) {
                sizeToDownloadTotal = bundle.getLong("totalSizeToDownload")
            }
            if (bundle.getLong("sizedownloaded", 0) != 0L) {
                sizeDownloaded = bundle.getLong("sizedownloaded")
            }
        }
    }

    private fun getBundleData(bundle: Bundle) {
        val contentItem: TWXContentItem? = bundle.getParcelable(FIRST_CONTENT_ITEM)
        var urlCover: String? = null
        if (contentItem != null) {
            // This first URL uses the view's size before layout, possibly 0, and serves only to
            // decide whether to show the image.
            urlCover = contentItem.getCoverImageUrl(
                false,
                layoutLoadingCollectionBinding.imageView.width,
                layoutLoadingCollectionBinding.imageView.height
            )
        }
        if (urlCover != null) {
            layoutLoadingCollectionBinding.imageView.visibility = View.VISIBLE
            // Loads after layout with the real dimensions; if either is still 0, no image is
            // loaded.
            layoutLoadingCollectionBinding.imageView.post {  // It will be called when the layout is rendered
                if (layoutLoadingCollectionBinding.imageView.width > 0) {
                    if (layoutLoadingCollectionBinding.imageView.height > 0) {
                        Picasso.get().load(
                            contentItem!!.getCoverImageUrl(
                                false,
                                layoutLoadingCollectionBinding.imageView.width,
                                layoutLoadingCollectionBinding.imageView.height
                            )
                        )
                            .into(layoutLoadingCollectionBinding.imageView)
                    }
                }
            }
        }
        titleText = bundle.getString(TITLE, "")
        if (titleText != null) {
            layoutLoadingCollectionBinding.txtTitle.text = titleText
        }
        if (bundle.getLong("sizedownloaded", 0) != 0L) {
            sizeDownloaded = bundle.getLong("sizedownloaded")
        }
        if (bundle.getParcelable<Parcelable?>(STYLE) != null) {
            style = bundle.getParcelable(STYLE)
            setColors()
        }
        // Bundle maps replace the current ones wholesale, carrying progress over from an earlier
        // screen.
        if (bundle.getSerializable("offlineProgressImages") != null) {
            offlineProgressImages = bundle.getSerializable("offlineProgressImages") as? MutableMap<String, String>
        }
        if (bundle.getSerializable("offlineProgressZipFiles") != null) {
            offlineProgressZipFiles =
                bundle.getSerializable("offlineProgressZipFiles") as? MutableMap<String, Int>
        }
        if (bundle.getSerializable("offlineProgressArticles") != null) {
            offlineProgressArticles =
                bundle.getSerializable("offlineProgressArticles") as? MutableMap<String, String>
        }
        // Restores the saved button state, so a download already in Retry reopens in Retry.
        if (bundle.getString(BUTTON_TEXT) != null) {
            if (bundle.getString(BUTTON_TEXT)
                    .equals(resources.getString(R.string.retry_button), ignoreCase = true)
            ) {
                setRetryButton(false)
            } else {
                setCancelButton()
            }
        }
        // Set before the progress recalculation below, which does nothing while the total is 0.
        if (bundle.getLong("totalSizeToDownload", 0) != 0L) {
            sizeToDownloadTotal = bundle.getLong("totalSizeToDownload")
        }
        // Progress is recalculated only when both size maps are present; only the file sizes feed
        // the calculation.
        if (bundle.getSerializable("offlineZipFilesSize") != null && bundle.getSerializable("offlineImagesSize") != null) {
            val offlineZipFilesSize =
                bundle.getSerializable("offlineZipFilesSize") as? Map<String, Long>
            val offlineImagesSize =
                bundle.getSerializable("offlineImagesSize") as? Map<String, Int>
            if (offlineZipFilesSize != null && offlineImagesSize != null) calculateOfflineProgress(
                offlineZipFilesSize
            )
        }
        layoutLoadingCollectionBinding.progressBar.visibility = View.VISIBLE
        layoutLoadingCollectionBinding.progressBar.isIndeterminate = false
        // Empties the bundle after reading, so the caller's bundle or the fragment arguments no
        // longer hold these keys.
        bundle.clear()
    }

    /**
     * Hides the button, title and bar, then shows the button and title again after 500 ms; the
     * timer cancels itself on its first run, so it fires once.
     */
    private fun makeMessageAndButtoDissapearAndReappear() {
        val handler = Handler(Looper.getMainLooper())
        layoutLoadingCollectionBinding.cancelButton.visibility = View.GONE
        layoutLoadingCollectionBinding.txtTitle.visibility = View.GONE
        layoutLoadingCollectionBinding.progressBar.visibility = View.GONE
        val newTimer = Timer()
        newTimer.schedule(object : TimerTask() {
            override fun run() {
                handler.post {
                    layoutLoadingCollectionBinding.cancelButton.visibility = View.VISIBLE
                    layoutLoadingCollectionBinding.txtTitle.visibility = View.VISIBLE
                    newTimer.cancel()
                    newTimer.purge()
                }
            }
        }, 500, 500)
    }

    /**
     * Stores the total first so the no-space message can quote the required size.
     */
    fun setNoSpaceLeftError(sizeToDownloadTotal: Long) {
        this.sizeToDownloadTotal = sizeToDownloadTotal
        setRetryButton(true)
    }

    private fun setCancelButton() {
        // Acts only when the label is not already Stop, and mirrors the new label to the host
        // activity.
        if (context != null && !layoutLoadingCollectionBinding.cancelButton.text.toString()
                .equals(requireContext().resources.getString(R.string.offline_button_stop), ignoreCase = true)
        ) {
            layoutLoadingCollectionBinding.cancelButton.setText(R.string.offline_button_stop)
            // The host must be a TWXBaseCollectionActivity; any other activity type fails this
            // cast.
            val baseCollectionActivity = activity as TWXBaseCollectionActivity?
            baseCollectionActivity!!.setButtonText(
                resources.getString(
                    R.string.offline_button_stop
                )
            )
        }
    }

    private fun setRetryButton(isNoSpaceMessage: Boolean) {
        // Changes the label only when it is not already Retry, but always rewrites the message and
        // stops the watchdog below.
        if (context != null && !layoutLoadingCollectionBinding.cancelButton.text.toString()
                .equals(requireContext().resources.getString(R.string.retry_button), ignoreCase = true)
        ) {
            layoutLoadingCollectionBinding.cancelButton.setText(R.string.retry_button)
            val baseCollectionActivity = activity as TWXBaseCollectionActivity?
            baseCollectionActivity!!.setButtonText(
                requireContext().resources.getString(
                    R.string.retry_button
                )
            )
        }
        if (context != null) {
            val s: String
            // No-space shows the required size and hides the bar; otherwise the title is followed
            // by a generic download error.
            if (isNoSpaceMessage) {
                s = requireContext().resources.getString(
                    R.string.offline_monolithic_no_space,
                    TWXDiskUsageKit.readableFileSize(sizeToDownloadTotal)
                )
                layoutLoadingCollectionBinding.progressBar.visibility = View.GONE
                layoutLoadingCollectionBinding.cancelButton.setText(R.string.retry_button)
            } else {
                s = """
                    $titleText
                    
                    ${requireContext().resources.getString(R.string.error_download)}
                    """.trimIndent()
            }
            layoutLoadingCollectionBinding.txtTitle.text = s
        }
        // With the watchdog stopped, nothing retries automatically until the user taps Retry,
        // which restarts it.
        stopTimer()
    }

    /**
     * Resets the label to Stop, then asks the host to retry; with no host attached, only the label
     * changes.
     */
    private fun retryDownload() {
        setCancelButton()
        val baseCollectionActivity = activity as TWXBaseCollectionActivity?
        baseCollectionActivity?.retryToggleOfflineOptionCollectionOnline()
    }

    /**
     * Called by the host for a failed item; afterwards a stalled tick shows Retry instead of
     * retrying automatically.
     */
    fun increseDownloadError() {
        downloadErrorCount += 1
    }

    /**
     * Bundle keys read by getBundleData; the size and map keys are written inline there.
     */
    companion object {
        const val TITLE = "title"
        const val STYLE = "style"
        const val BUTTON_TEXT = "buttonText"
        const val FIRST_CONTENT_ITEM = "fisrtContentItem"
    }
}
