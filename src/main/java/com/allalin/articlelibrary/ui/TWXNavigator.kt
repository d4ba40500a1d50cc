/*
 * Builds explicit intents for the app's screens and starts them. The project, collection and
 * content item travel as extras, and each screen uses the TWXActivityKit request code that
 * callers' onActivityResult checks. Lookups in the database go through
 * TWXDatabaseHelper.executeTask: executeQuery produces the value and onResult continues the
 * navigation with it. The dialog screens share one intent builder that selects the fragment to
 * show. Intents for outside apps go through startOutside, which adds NEW_TASK for contexts that
 * are not activities and logs a failure instead of throwing.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.collection.downloads.TWXDownloadsActivity
import com.allalin.articlelibrary.ui.activities.collection.search.TWXSearchActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.activities.error.TWXErrorActivity
import com.allalin.articlelibrary.ui.activities.loading.TWXDownloadingActivity
import com.allalin.articlelibrary.ui.activities.movie.TWXFullScreenMovieActivity
import com.allalin.articlelibrary.ui.activities.pdf.TWXExternalPDFDownloadProgressActivity
import com.allalin.articlelibrary.ui.activities.pdf.TWXPDFDownloadProgressActivity
import com.allalin.articlelibrary.ui.activities.webbrowser.TWXWebBrowserViewController
import com.allalin.articlelibrary.ui.detail.article.pdf.TWXPdfHandler
import com.allalin.articlelibrary.util.TWXAppIntentExtra
import com.allalin.pdflibrary.TWXPdfViewActivity
import com.allalin.pdflibrary.models.TWXPdfReaderOptions

/**
 * Starts every screen of the app with the extras and request codes the target activities read.
 */
object TWXNavigator {

    /**
     * Compared ignoring case, so "Detail" and "DETAIL" also open the paging view.
     */
    private const val OPEN_COLLECTION_AS_DETAIL = "detail"

    /**
     * Opens the collection as its openCollectionAs says: "detail" pages through its items, anything
     * else shows its grid.
     */
    @JvmStatic
    fun navigateToViewControllerForCollection(collection: TWXCollection?, contentItem: TWXContentItem?, project: TWXProject,
                                              activity: Activity, showBackButton: Boolean, pageNumber: Int) {
        // A null collection starts nothing and reports nothing.
        if (collection == null) return
        val target = if (OPEN_COLLECTION_AS_DETAIL.equals(collection.openCollectionAs, ignoreCase = true))
            TWXDetailCollectionActivity::class.java else TWXBrowseCollectionActivity::class.java
        val intent = Intent(activity, target)
        intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_INTENT_EXTRA, project)
        intent.putExtra(TWXAppIntentExtra.TWX_COLLECTION_INTENT_EXTRA, collection)
        // The cast ties putExtra to its Parcelable overload, so a null item is stored as a null
        // Parcelable.
        intent.putExtra(TWXAppIntentExtra.TWX_CONTENT_ITEM_INTENT_EXTRA, contentItem as Parcelable?)
        intent.putExtra(TWXAppIntentExtra.TWX_PAGE_NUMBER, pageNumber)
        // The extra is written only to hide the button. With showBackButton true no extra is put
        // at all.
        if (!showBackButton) intent.putExtra(TWXAppIntentExtra.TWX_SHOW_BACK_BUTTON, "N")
        activity.startActivityForResult(intent, TWXActivityKit.kNavigationStackCode)
    }

    /**
     * A collection link opens its target collection, a PDF its download screen, a web link goes
     * through the URL navigator, any other item opens in the detail view of its collection.
     */
    @JvmStatic
    fun navigateToContentItem(contentItem: TWXContentItem?, collection: TWXCollection?, project: TWXProject, pageNumber: Int, activity: Activity) {
        if (contentItem == null) return
        // A target collection wins over the content type. For example, an item with
        // targetCollectionId set and contentType "pdf" opens the collection, not the PDF.
        if (!contentItem.targetCollectionId.isNullOrEmpty()) {
            TWXDatabaseHelper.executeTask(activity, object : RoomCallback<TWXCollection> {
                override fun executeQuery(database: TWXDatabase): TWXCollection? {
                    // A lookup by id that finds nothing gives null, and
                    // navigateToViewControllerForCollection then returns without starting
                    // anything.
                    return database.collectionsDao()!!.getById(contentItem.targetCollectionId!!)
                }

                override fun onResult(result: Any?) {
                    // Opened from a link, the collection always shows a back button, starts at
                    // page 0 and has no item selected.
                    navigateToViewControllerForCollection(result as TWXCollection?, null, project, activity, true, 0)
                }
            })
            // Returns at once, so the content-type branch below does not start a second screen
            // while the lookup is pending.
            return
        }
        // The match is exact and case-sensitive, so "PDF" falls through to the detail view. For
        // "weblink", a null contentData is passed on as "".
        when (contentItem.contentType) {
            "pdf" -> {
                val intent = Intent(activity, TWXPDFDownloadProgressActivity::class.java)
                intent.putExtra(TWXAppIntentExtra.TWX_CONTENT_ITEM_INTENT_EXTRA, contentItem as Parcelable?)
                intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_INTENT_EXTRA, project)
                intent.putExtra(TWXAppIntentExtra.TWX_COLLECTION_INTENT_EXTRA, collection)
                intent.putExtra(TWXAppIntentExtra.TWX_PAGE_NUMBER, pageNumber)
                // The value stored under "cover" in the item's image library is passed on as is,
                // and is null when either the library or that key is missing.
                intent.putExtra(TWXAppIntentExtra.TWX_COVER_THUMBNAIL, contentItem.imageLibrary?.get("cover"))
                activity.startActivityForResult(intent, TWXActivityKit.kNavigationStackCode)
            }
            "weblink" -> TWXUrlNavigator(contentItem.contentData ?: "", activity, project, collection, contentItem).start()
            else -> {
                val intent = Intent(activity, TWXDetailCollectionActivity::class.java)
                intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_INTENT_EXTRA, project)
                intent.putExtra(TWXAppIntentExtra.TWX_COLLECTION_INTENT_EXTRA, collection)
                intent.putExtra(TWXAppIntentExtra.TWX_CONTENT_ITEM_INTENT_EXTRA, contentItem as Parcelable?)
                intent.putExtra(TWXAppIntentExtra.TWX_PAGE_NUMBER, pageNumber)
                activity.startActivityForResult(intent, TWXActivityKit.kNavigationStackCode)
            }
        }
    }

    /**
     * Shared by the paywall, settings, report and entitlements screens. TWXDialogActivity picks
     * the fragment from ARG_START_FRAGMENT_ID, and null project, collection or item extras are
     * still written.
     */
    private fun dialogIntent(fragmentId: Int, project: TWXProject?, collection: TWXCollection?, contentItem: TWXContentItem?, activity: Context): Intent {
        val intent = Intent(activity, TWXDialogActivity::class.java)
        intent.putExtra(TWXDialogActivity.ARG_START_FRAGMENT_ID, fragmentId)
        intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_INTENT_EXTRA, project)
        intent.putExtra(TWXAppIntentExtra.TWX_COLLECTION_INTENT_EXTRA, collection)
        intent.putExtra(TWXAppIntentExtra.TWX_CONTENT_ITEM_INTENT_EXTRA, contentItem as Parcelable?)
        return intent
    }

    @JvmStatic
    fun navigateToPayWall(paywallType: Int, project: TWXProject?, collection: TWXCollection?, contentItem: TWXContentItem?,
                          displayRestoreButton: Boolean, activity: Activity) {
        val intent = dialogIntent(TWXDialogActivity.TWX_PAYWALL_FRAGMENT, project, collection, contentItem, activity)
        intent.putExtra(TWXAppIntentExtra.TWX_PAYWALL_TYPE, paywallType)
        // The restore flag is nested in a Bundle under TWX_ARG_CUSTOM, not set as a top-level
        // extra, so the reader has to unpack that bundle.
        val custom = Bundle()
        custom.putBoolean(TWXDialogActivity.TWX_DISPLAY_PAYWALL_RESTORE_BUTTON, displayRestoreButton)
        intent.putExtra(TWXDialogActivity.TWX_ARG_CUSTOM, custom)
        activity.startActivityForResult(intent, TWXActivityKit.kPaywallRequestCode)
    }

    @JvmStatic
    fun navigateToSettingsForProject(project: TWXProject?, collection: TWXCollection?, contentItem: TWXContentItem?, activity: Activity): Boolean {
        activity.startActivityForResult(dialogIntent(TWXDialogActivity.TWX_SETTINGS_FRAGMENT, project, collection, contentItem, activity),
            TWXActivityKit.kSettingsRequestCode)
        // Returns true whatever happens, because a failure to start is not detected here.
        return true
    }

    @JvmStatic
    fun navigateToReportAProblemForProject(project: TWXProject?, collection: TWXCollection?, contentItem: TWXContentItem?, activity: Activity) {
        activity.startActivityForResult(dialogIntent(TWXDialogActivity.TWX_REPORT_A_PROBLEM_FRAGMENT, project, collection, contentItem, activity),
            TWXActivityKit.kReportAProblemRequestCode)
    }

    /**
     * @param allowClose false keeps the user on the sign-in until it succeeds
     */
    @JvmStatic
    fun navigateToEntitlementsForProject(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, allowClose: Boolean, activity: Activity?) {
        // Without an activity there is nothing to start from, so the call does nothing.
        if (activity == null) return
        val intent = dialogIntent(TWXDialogActivity.TWX_ENTITLEMENTS_FRAGMENT, project, collection, contentItem, activity)
        intent.putExtra(TWXAppIntentExtra.TWX_ALLOW_CLOSE_INTENT_EXTRA, allowClose)
        activity.startActivityForResult(intent, TWXActivityKit.kEntitlementsRequestCode)
    }

    @JvmStatic
    fun navigateToSearch(query: String?, project: TWXProject, activity: Activity) {
        val intent = Intent(activity, TWXSearchActivity::class.java)
        intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_INTENT_EXTRA, project)
        // A null query is stored as a null extra; the search screen receives the extra either way.
        intent.putExtra(TWXAppIntentExtra.TWX_SEARCH_QUERY_INTENT_EXTRA, query)
        activity.startActivityForResult(intent, TWXActivityKit.kNavigationStackCode)
    }

    @JvmStatic
    fun navigateToDownloads(query: String?, project: TWXProject, activity: Activity) {
        val intent = Intent(activity, TWXDownloadsActivity::class.java)
        intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_INTENT_EXTRA, project)
        // Like search, a null query is written as a null extra.
        intent.putExtra(TWXAppIntentExtra.TWX_DOWNLOAD_QUERY_INTENT_EXTRA, query)
        activity.startActivityForResult(intent, TWXActivityKit.kNavigationStackCode)
    }

    /**
     * Offers the item's sharing text (or its title) to the apps that take plain text.
     */
    @JvmStatic
    fun navigateToShare(project: TWXProject, contentItem: TWXContentItem, context: Context) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, project.title)
        // The title is used only when sharingText is null; an empty sharingText is sent empty.
        intent.putExtra(Intent.EXTRA_TEXT, contentItem.sharingText ?: contentItem.title)
        // The chooser gets no title, and startOutside catches a failure to start it.
        startOutside(context, Intent.createChooser(intent, null))
    }

    @JvmStatic
    fun navigateToBrowser(url: String, context: Context) {
        // The url is parsed as given and handed to whichever app views it; it is not opened in the
        // internal browser below.
        startOutside(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    @JvmStatic
    fun navigateToInternalBrowser(url: String, project: TWXProject?, activity: Activity) {
        val intent = Intent(activity, TWXWebBrowserViewController::class.java)
        intent.putExtra(TWXAppIntentExtra.TWX_URL_INTENT_EXTRA, url)
        intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_INTENT_EXTRA, project)
        // The internal browser is started for a result with the navigation request code, like the
        // app's other screens.
        activity.startActivityForResult(intent, TWXActivityKit.kNavigationStackCode)
    }

    /**
     * "callto:" links are dialled as "tel:".
     */
    @JvmStatic
    fun navigateToCall(context: Context, url: String) {
        // The prefix check is case-sensitive. For example, "callto:123" becomes "tel:123", while
        // "tel:123" passes unchanged. ACTION_DIAL only fills in the dialler.
        val number = if (url.startsWith("callto:")) "tel:" + url.substring("callto:".length) else url
        startOutside(context, Intent(Intent.ACTION_DIAL, Uri.parse(number)))
    }

    @JvmStatic
    fun navigateToEmailSheet(uri: Uri, context: Context) {
        // The uri goes to ACTION_SENDTO as given, and the chooser lists the apps that handle it.
        startOutside(context, Intent.createChooser(Intent(Intent.ACTION_SENDTO, uri), null))
    }

    /**
     * Opens the PDF viewer on a local file, in the project's bar colours, with the app's handler for
     * links and sharing.
     */
    @JvmStatic
    fun navigateToPDFController(destinationFile: String, project: TWXProject, collection: TWXCollection?, activity: Activity,
                                item: TWXContentItem?, fileName: String?, pageNumber: Int) {
        val options = TWXPdfReaderOptions(activity, destinationFile, fileName, "")
        options.page = pageNumber
        options.handler = TWXPdfHandler(project, collection, item)
        // Each bar colour is overridden only when the project supplies a string; otherwise the
        // viewer's own option value stays.
        project.navBarBackgroundColor?.let { options.toolbarColor = TWXColorKit.parseColor(it) }
        project.navBarForegroundColor?.let { options.toolbarTextColor = TWXColorKit.parseColor(it) }
        project.navBarTintColor?.let { options.toolbarIconTintColor = TWXColorKit.parseColor(it) }
        // The share button needs both the project to allow social sharing and an item to share.
        options.isToolbarShareButtonVisible = project.allowSocialSharing && item != null
        val intent = Intent(activity, TWXPdfViewActivity::class.java)
        intent.putExtra(TWXPdfViewActivity.EXTRA_PDF_OPTIONS, options)
        // The options travel as a single extra that TWXPdfViewActivity reads under
        // EXTRA_PDF_OPTIONS.
        activity.startActivityForResult(intent, TWXActivityKit.kNavigationStackCode)
    }

    /**
     * The item's file path is read off the main thread before the viewer opens.
     */
    @JvmStatic
    fun navigateToPDFControllerForContentItem(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?,
                                              pageNumber: Int, activity: Activity) {
        if (contentItem == null) return
        TWXDatabaseHelper.executeTask(activity, object : RoomCallback<String> {
            // The path comes from the item itself; the database argument goes unused.
            override fun executeQuery(database: TWXDatabase): String? = contentItem.localPath(activity)

            override fun onResult(result: Any?) {
                // The path from executeQuery arrives here as Any?, and the item's title is passed
                // as the file name.
                navigateToPDFController(result as String, project, collection, activity, contentItem, contentItem.title, pageNumber)
            }
        })
    }

    @JvmStatic
    fun navigateToExternalPdfController(project: TWXProject?, url: String, context: Context) {
        val intent = Intent(context, TWXExternalPDFDownloadProgressActivity::class.java)
        intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_INTENT_EXTRA, project)
        intent.putExtra(TWXAppIntentExtra.TWX_URL_INTENT_EXTRA, url)
        // Goes through startOutside because the context may not be an activity, so no request code
        // is used and no result comes back.
        startOutside(context, intent)
    }

    @JvmStatic
    fun navigateToFullscreenMovie(activity: Activity, mode: Int, id: String?, position: Long, url: String?, transition: String?,
                                  showControls: Boolean, fallback: Boolean, loop: Boolean) {
        val intent = Intent(activity, TWXFullScreenMovieActivity::class.java)
        intent.putExtra(TWXAppIntentExtra.TWX_MOVIE_RESIZE_MODE, mode)
        intent.putExtra(TWXAppIntentExtra.TWX_MOVIE_PLAYER_ID, id)
        intent.putExtra(TWXAppIntentExtra.TWX_MOVIE_PLAYER_POSITION, position)
        intent.putExtra(TWXAppIntentExtra.TWX_MOVIE_PLAYER_URI, url)
        intent.putExtra(TWXAppIntentExtra.TWX_MOVIE_TRANSITION_NAME, transition)
        intent.putExtra(TWXAppIntentExtra.TWX_MOVIE_SHOW_MOVIE_CONTROLS, showControls)
        intent.putExtra(TWXAppIntentExtra.TWX_MOVIE_RETURN_TO_POSTER_FRAME, fallback)
        intent.putExtra(TWXAppIntentExtra.TWX_MOVIE_LOOP, loop)
        // Started without a request code; this screen returns no result.
        activity.startActivity(intent)
    }

    @JvmStatic
    fun navigateToErrorView(activity: Activity, message: String?, showReportAProblem: Boolean, allowJsonErrorMessage: Boolean) {
        val intent = Intent(activity, TWXErrorActivity::class.java)
        intent.putExtra(TWXAppIntentExtra.TWX_ERROR_MESSAGE_INTENT_EXTRA, message)
        intent.putExtra(TWXErrorActivity.SHOW_REPORT_A_PROBLEM, showReportAProblem)
        intent.putExtra(TWXErrorActivity.ALLOW_JSON_ERROR_MESSAGE, allowJsonErrorMessage)
        // Started without a request code, like the movie screen.
        activity.startActivity(intent)
    }

    /**
     * Fetches the project again behind the transparent downloading screen, which answers with
     * MESSAGE_RELOAD_DATA on success.
     */
    @JvmStatic
    fun reloadProject(project: TWXProject?, allowClose: Boolean, activity: Activity) {
        val intent = Intent(activity, TWXDownloadingActivity::class.java)
        intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_INTENT_EXTRA, project)
        intent.putExtra(TWXAppIntentExtra.TWX_ALLOW_CLOSE_INTENT_EXTRA, allowClose)
        // kDownloadActivityStackCode lets the caller tell this screen's MESSAGE_RELOAD_DATA answer
        // apart from other results.
        activity.startActivityForResult(intent, TWXActivityKit.kDownloadActivityStackCode)
    }

    private fun startOutside(context: Context, intent: Intent) {
        // Android needs NEW_TASK to start an activity from a context that is not an activity.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Any exception, such as no app handling the intent, is logged rather than thrown, so the
        // caller carries on.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }
}
