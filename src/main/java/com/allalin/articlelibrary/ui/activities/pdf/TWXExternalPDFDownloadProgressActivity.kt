/*
 * Shows a loading screen while an external PDF is fetched into the cache directory, then opens the
 * local copy in the PDF viewer and closes itself. onCreate reads the project, collection, URL and
 * page number from the intent, builds the layout and queries the database for the collection
 * style. Only when that query reports back are the cancel button colored, the content view set and
 * downloadExternalPdf started. The download runs on a background thread, streams to a file and
 * posts progress and the final navigation to the main thread. The isCancelled flag, set by the
 * cancel button, is checked before the download starts and again before navigating.
 */
package com.allalin.articlelibrary.ui.activities.pdf

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutLoadingCollectionBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.base.TWXMenuItemsClickListener
import com.allalin.allalin.Allalin
import needle.Needle
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException

class TWXExternalPDFDownloadProgressActivity : TWXBaseActivity(), TWXMenuItemsClickListener {

	private lateinit var layoutLoadingCollectionBinding: LayoutLoadingCollectionBinding

	private var coverThumbnail: String? = null
	/**
	 * Assigned first thing in onCreate, so later uses in callbacks and background work never meet
	 * an uninitialized value.
	 */
	lateinit var context: Activity
	/**
	 * Set only by the cancel button. A cancel during a download does not stop the transfer; it
	 * only keeps the finished file from being opened.
	 */
	var isCancelled = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		context = this

		project = intent.getParcelableExtra("project")
		collection = intent.getParcelableExtra("collection")
		val urlString = intent.getStringExtra("url")
		val pageNumber = intent.getIntExtra("page_number", 0)

		// The intent must carry a url extra; the not-null assertion throws otherwise.
		val fileName = Allalin.fileBaseName(urlString!!)
		coverThumbnail = intent.getStringExtra("cover.thumbnail")

		val navBarTintColor = TWXReaderSettings.navBarForegroundColor()

		configureWithProject(project, true, fileName)

		val relativeLayout = RelativeLayout(this)
		// -1 is MATCH_PARENT in both directions, so the white container fills the screen.
		val relativeLayoutParams = RelativeLayout.LayoutParams(-1, -1)
		relativeLayout.setBackgroundColor(Color.WHITE)

		this.layoutLoadingCollectionBinding = LayoutLoadingCollectionBinding.inflate(layoutInflater, null, false)
		layoutLoadingCollectionBinding.txtTitle.setText(R.string.loading)
		layoutLoadingCollectionBinding.progressBar.setBarTintColor(navBarTintColor)
		layoutLoadingCollectionBinding.cancelButton.setOnClickListener {
			isCancelled = true
			finish()
		}

		// load the collection style object
		TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any?> {
			private var style: TWXCollectionStyle? = null

			override fun executeQuery(database: TWXDatabase): Any? {
				if (project != null && collection != null) {
					// Without both project and collection no query runs, style stays null and the
					// defaults below apply.
					style = database.collectionStyleDao()!!.getFromCollectionStyleId(project?.id, collection?.collectionStyleId)
				}
				return null
			}

			override fun onResult(result: Any?) {
				// set a few defaults
				val navBarBackgroundColor = if (style != null) TWXColorKit.parseColor(style!!.backgroundColor) else Color.WHITE
				var navBarTextColor = Color.WHITE
				if (TWXColorKit.colorIsLight(navBarBackgroundColor)) {
					navBarTextColor = ResourcesCompat.getColor(resources, R.color.dark_grey, null)
				}

				layoutLoadingCollectionBinding.cancelButton.text = context.resources.getString(R.string.cancel)
				layoutLoadingCollectionBinding.cancelButton.setTextColor(navBarTextColor)
				layoutLoadingCollectionBinding.cancelButton.strokeColor = ColorStateList.valueOf(navBarTextColor)
				layoutLoadingCollectionBinding.cancelButton.setBackgroundColor(navBarBackgroundColor)

				val params = RelativeLayout.LayoutParams(-2, -2)
				// 13 is RelativeLayout.CENTER_IN_PARENT, centering the wrap-content loading view.
				params.addRule(13)
				relativeLayout.addView(layoutLoadingCollectionBinding.root, params)
				setContentView(relativeLayout, relativeLayoutParams)
				// Starting here rather than in onCreate puts the progress bar on screen before any
				// progress update is posted.
				this@TWXExternalPDFDownloadProgressActivity.downloadExternalPdf(urlString, pageNumber)
			}
		})
	}

	private fun downloadExternalPdf(urlString: String?, pageNumber: Int) {
		if (urlString != null && !urlString.startsWith("file://") && !isCancelled) {
			Needle.onBackgroundThread().execute {
				try {
					val client = TWXHttpKit.getOkHttpClient(context, true, true).build()
					val request = TWXRetrofitBase.getRequest(urlString, TWXRetrofitBase.getBaseValues(context)).build()

					// -10 is no multiple of ten between 0 and 100, so the first 0 percent report
					// is still posted.
					var previousValue = -10 // no progress value reported yet

					TWXFileKit.createDirectory(TWXFileKit.cachePath(context))
					// Each download is written to a cache file named after the URL's file. Any older
					// copy is deleted first, so the PDF viewer only ever opens this download's bytes.
					var pathString = TWXFileKit.cachePath(context) + "/" + Allalin.fileBaseName(urlString)
					val file = File(pathString)

					if (file.exists()) {
						file.delete()
					}

					// If the cache file cannot be created, the screen closes without trying the
					// request.
					if (!file.createNewFile()) {
						finish()
						return@execute
					}

					val response = client.newCall(request).execute()
					if (!response.isSuccessful) {
						response.close()
						file.delete()
						finish()
						return@execute
					}
					val responseBody: ResponseBody = response.body()!!

					val totalBytes = responseBody.contentLength()
					val source = responseBody.source()
					val sink = file.sink().buffer()
					var readBytesSize: Long
					var totalReadBytesSize: Long = 0

					while (true) {
						// Reads at most 8 KiB into the sink's buffer; emit then writes those bytes
						// to the file, so memory use does not grow with the PDF size.
						readBytesSize = source.read(sink.buffer(), 8 * 1024)
						if (readBytesSize == -1L) break // all bytes read

						sink.emit()

						totalReadBytesSize += readBytesSize

						// download progress in whole percent; a length the server does not give is -1
						val percent = if (totalBytes > 0) (totalReadBytesSize * 100 / totalBytes).toDouble() else 0.0

						if (percent % 10 == 0.0 && previousValue != percent.toInt()) {
							Needle.onMainThread().execute {
								// The animated two-argument setProgress is used only from Android
								// N on.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									this@TWXExternalPDFDownloadProgressActivity.layoutLoadingCollectionBinding.progressBar.setProgress(percent.toInt(), true)
								} else {
									this@TWXExternalPDFDownloadProgressActivity.layoutLoadingCollectionBinding.progressBar.progress = percent.toInt()
								}
							}
							previousValue = percent.toInt()
						}
					}

					// Flushing before close makes sure the last buffered bytes are on disk before
					// the viewer is given the path.
					sink.flush()
					sink.close()
					source.close()
					responseBody.close()

					Needle.onMainThread().execute {
						// A cancelled screen has already finished, so the downloaded file is left
						// in the cache and nothing is opened.
						if (!isCancelled) {
							TWXNavigator.navigateToPDFController(file.path, project!!, collection, context, null, project?.title, pageNumber)
							finish()
						}
					}
				}
				catch (e: UnsupportedEncodingException) {
					// Any I/O failure, including a dropped connection mid-stream, closes the
					// screen without opening the viewer.
					e.printStackTrace()
					finish()
				}
				catch (e: IOException) {
					e.printStackTrace()
					finish()
				}
			}
		} else if (null != urlString && !isCancelled) {
			TWXNavigator.navigateToPDFController(urlString, project!!, collection, context, null, project?.title, pageNumber)
			finish()
		}
		else {
			finish()
		}
	}

	override fun forceFullReloadWithHUD() {
		// we do nothing...
	}

	// == onActivityResult ===================================================================================================
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Whatever activity returns a result here, this screen closes, since it only exists to
		// bridge to the viewer.
		finish()
	}

	// == onStop =============================================================================================================
	override fun onStop() {
		super.onStop()
	}

	// == onOptionsItemSelected ==============================================================================================
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Menu handling is shared with other screens; the three nulls pass no extra context.
		return TWXActivityKit.onOptionsItemSelected(this, this, item, null, null, null)
	}

	// == Database Callback ==================================================================================================
	override fun onDatabaseError(e: Exception?) {
		// Database failures, such as in the style lookup, are shown as an alert with the
		// exception's message.
		TWXAlerter.showError(e!!.message, context)
	}

	// == TWXMenuItemsClickListener ==========================================================================================
	override fun onDetailPageHideTOC() { }
	override fun onDetailPageToggleTOC() { }
}
