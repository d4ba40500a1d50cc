package com.allalin.articlelibrary.ui

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.purchase.TWXRestorePurchaseRepo
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCrashKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import com.allalin.articlelibrary.util.apprater.TWXAppRater
import com.allalin.articlelibrary.util.categories.TWXString
import com.allalin.pageslibrary.models.interfaces.IPageViewHolder
import com.allalin.pageslibrary.views.webview.TWXWebView
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The URL navigator is a common code location where all different navigation types are handled.
 * For example when the app detects that the user clicks on a link to a collection or to an article
 * then the navigator will take care of starting a new activity to show the situation.
 */
class TWXUrlNavigator @JvmOverloads constructor(
        url: String,
        activity: Activity?,
        private val project: TWXProject,
        private val collection: TWXCollection?,
        private val contentItem: TWXContentItem? = null,
        private val webView: TWXWebView? = null,
        private val currentPageNumber: Int = 0,
        private val lastPageNumber: Int = 0) {

    companion object {

        const val TWX_SCHEME_OPEN_IN_DEVICE_BROWSER = "tp-open-in-device-browser=1"
        const val TWX_SCHEME_OPEN_IN_WEB_BROWSER = "tp-open-in-web-browser=1"

        private const val TWX_SCHEME_RATE_MY_APP = "tp-appstore-rating"
        const val TWX_SCHEME_SHARE = "tp-share"
        const val TWX_SCHEME_TP_PAGELINK = "tp-pagelink"
        const val TWX_SCHEME_TP_COLLECTION = "tp-collection"
        private const val TWX_SCHEME_TP_PAYWALL = "tp-paywall"
        const val TWX_SCHEME_TOOLBAR = "tp-toolbar"
        const val TWX_SCHEME_CLOSE = "tp-close"
        const val TWX_SCHEME_ENTITLEMENTS_SIGN_IN = "tp-entitlements-signin"
        private const val TWX_SCHEME_SUBSCRIPTIONS = "tp-subscriptions"
        const val TWX_SCHEME_ENTITLEMENTS_REGISTER = "tp-entitlements-register"
        const val TWX_SCHEME_ENTITLEMENTS_CLEAR_TOKEN = "tp-entitlements-clear-token"
        const val TWX_SCHEME_ENTITLEMENTS_SET_TOKEN = "tp-entitlements-set-token"
        const val TWX_SCHEME_ENTITLEMENT_SET_TOKEN = "tp-entitlement-set-token"
        const val TWX_SCHEME_ENTITLEMENTS_GET_TOKEN = "tp-entitlements-get-token"
        const val TWX_SCHEME_ENTITLEMENT_GET_TOKEN = "tp-entitlement-get-token"
        private const val TWX_SCHEME_STORE = "tp-store"
        const val TWX_SCHEME_TOC = "tp-toc"
        const val TWX_SCHEME_NAV_TO = "navto"
        private const val TWX_SCHEME_DOWNLOADS = "tp-downloads"
        private const val TWX_SCHEME_SEARCH = "tp-search"
        const val TWX_HOST_HAMBURGER_MENU = "hamburger-menu"
        const val TWX_HOST_TOGGLE = "toggle"
        const val TWX_HOST_SHOW = "show"
        const val TWX_HOST_HIDE = "hide"
        private const val TWX_HOST_PARENT = "parent"
        private const val TWX_HOST_ROOT = "root"
        private const val TWX_STARTS_WITH_MAIL_TO = "mailto"
        private const val TWX_STARTS_WITH_TELEPHONE_1 = "tel:"
        private const val TWX_STARTS_WITH_TELEPHONE_2 = "callto:"
        private const val TWX_SCHEME_SET_CUSTOM_VARS = "tp-set-custom-vars"
        const val TWX_SCHEME_GET_CUSTOM_VARS = "tp-get-custom-vars"
        private const val TWX_PAGE_NUMBER = "page_number"
        const val TWX_SCHEME_PREVIOUS_ARTICLE = "tp-previous-article"
        const val TWX_SCHEME_NEXT_ARTICLE = "tp-next-article"
        const val TWX_SCHEME_FIRST_ARTICLE = "tp-first-article"
        const val TWX_SCHEME_LAST_ARTICLE = "tp-last-article"
        private const val TWX_SCHEME_GO_TO_LAST_PAGE = "tp-last-page"
        private const val TWX_SCHEME_GO_TO_FIRST_PAGE = "tp-first-page"
        const val TWX_SCHEME_PREVIOUS_PAGE = "tp-previous-page"
        const val TWX_SCHEME_NEXT_PAGE = "tp-next-page"
        const val TWX_FULL_RESTORE_PURCHASES = "tp-restore-purchases"
        const val TWX_SCHEME_ARTICLE_TOP = "tp-article-top"
        const val TWX_SCHEME_ARTICLE_BOTTOM = "tp-article-bottom"
        private const val TWX_SCHEME_CRASH = "tp-crash"
        private const val TWX_NEW_PARENT = "NEW_PARENT"
        const val TWX_SCHEME_NAVIGATE_UP = "tp-navigate-up"
        private const val TWX_SCHEME_HISTORY_BACK = "tp-history-back"
        private const val TWX_FULL_GO_TO_LAST_PAGE = "goto_last_page"
        private const val TWX_FULL_GO_TO_FIRST_PAGE = "goto_first_page"
        private const val TWX_FULL_NEXT_PAGE = "goto_next_page"
        private const val TWX_FULL_PREVIOUS_PAGE = "goto_previous_page"
        const val TWX_SCHEME_DEVICE_INFO = "tp-device-info"
        var historyBackList: MutableList<String> = mutableListOf()
        var originalHistoryList: MutableList<String> = mutableListOf()

        private var isTpHistoryBack: Boolean = false
        private var saveHistory = true

        /**
         * This method is a static method implementing a uri navigator method. The method makes it possible to
         * intercept links and act on them to change the behaviour of the application.
         *
         * @param uri the URL that has to be loaded
         *
         * @return a boolean value to signal if the navigation is completed
         */
        private fun onLoadUrlPaywall(uri: Uri, activity: Activity?, project: TWXProject, collection: TWXCollection?, urlCallback: UrlCallback?): Boolean {
            if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_TP_PAYWALL, true)) {
                if (uri.host != null && uri.host.equals(TWX_HOST_SHOW, true)) {
                    TWXNavigator.navigateToPayWall(0, project, collection, null, true, activity!!)
                    finish(urlCallback)
                    return true
                }
            } else if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_SUBSCRIPTIONS, true)) {
                TWXNavigator.navigateToPayWall(13, project, collection, null, true, activity!!)
                finish(urlCallback)
                return true
            }

            return false
        }

        /**
         * This method shares the current content item
         *
         * @param uri the URL that has to be loaded
         *
         * @return a boolean value to signal if the navigation is completed
         */
        @JvmStatic
        fun onLoadUrlShare(uri: Uri, itemId: String?, activity: Activity?, project: TWXProject?, urlCallback: UrlCallback?): Boolean {
            if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_SHARE, true)) {
                TWXDatabaseHelper.executeTask(activity, object : RoomCallback<TWXContentItem> {
                    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
                        return database.itemDao()?.getById(itemId)
                    }

                    override fun onResult(result: Any?) {
                        val sharedContentItem: TWXContentItem? = result as TWXContentItem?
                        if (sharedContentItem != null) {
                            TWXNavigator.navigateToShare(project!!, sharedContentItem, activity!!)
                            finish(urlCallback)
                        }
                    }
                })
                return true
            }
            return false
        }

        /**
         * Shows an error for a link that cannot be loaded
         *
         * @param url the URL that could not be loaded
         */
        @JvmStatic
        fun showUnsupportedLinkView(activity: Activity?, url: String, completionCallback: TWXCallback?) {
            TWXAlerter.showError(TWXTranslationKit.translate(activity!!, R.string.error_unsupported_url) + ": " + url, activity, completionCallback)
        }

        private fun showUnsupportedLinkView(activity: Activity?, url: String) {
            TWXAlerter.showError(TWXTranslationKit.translate(activity!!, R.string.error_unsupported_url) + ": " + url, activity)
        }

        /**
         * This method is a static method implementing a uri navigator method. The method makes it possible to
         * intercept links and act on them to change the behaviour of the application.
         *
         * @param uri the URL that has to be loaded
         *
         * @return a boolean value to signal if the navigation is completed
         */
        private fun onLoadPageArticle(uri: Uri, pageNumber: Int, lastPageNumber: Int, tpCollectionCallback: TpCollectionCallback?): Boolean {
            if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_NEXT_PAGE, true) || uri.scheme != null && uri.scheme.equals(TWX_FULL_NEXT_PAGE, true) || uri.scheme != null && uri.scheme.equals(TWX_SCHEME_NEXT_ARTICLE, true)) {

                val nextPage = pageNumber + 1

                if (nextPage <= lastPageNumber) {
                    tpCollectionCallback!!.onUrlLoadIsSameContentItem(nextPage)
                } else {
                    saveHistory = false
                }

                return true
            } else if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_PREVIOUS_PAGE, true) || uri.scheme != null && uri.scheme.equals(TWX_FULL_PREVIOUS_PAGE, true) || uri.scheme != null && uri.scheme.equals(TWX_SCHEME_PREVIOUS_ARTICLE, true)) {

                val previousPage = pageNumber - 1

                if (previousPage >= 0) {
                    tpCollectionCallback!!.onUrlLoadIsSameContentItem(previousPage)
                } else {
                    saveHistory = false
                }

                return true
            } else if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_GO_TO_FIRST_PAGE, true) || uri.scheme != null && uri.scheme.equals(TWX_FULL_GO_TO_FIRST_PAGE, true)) {
                tpCollectionCallback!!.onUrlLoadIsSameContentItem(0)
                return true
            } else if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_GO_TO_LAST_PAGE, true) || uri.scheme != null && uri.scheme.equals(TWX_FULL_GO_TO_LAST_PAGE, true)) {
                tpCollectionCallback!!.onUrlLoadIsSameContentItem(lastPageNumber)
                return true
            }
            return false
        }

        /**
         * This method is a static method implementing a uri navigator method. The method makes it possible to
         * intercept links and act on them to change the behaviour of the application.
         *
         * @param uri the URL that has to be loaded
         *
         * @return a boolean value to signal if the navigation is completed
         */
        private fun onLoadUrlTpPageLink(uri: Uri, activity: Activity?, project: TWXProject?, collection: TWXCollection?, itemId: String?, currentPageNumber: Int, urlCallback: UrlCallback?, tpCollectionCallback: TpCollectionCallback?): Boolean {
            if (uri.scheme != null && (uri.scheme.equals(TWX_SCHEME_TP_PAGELINK, true) || uri.scheme.equals(TWX_SCHEME_NAV_TO, true))) {
                TWXDatabaseHelper.executeTask(activity, object : RoomCallback<TWXContentItem> {

                    private var myCollection: TWXCollection? = null
                    private var isCurrentArticle: Boolean = false

                    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
                        var contentItem: TWXContentItem? = null
                        if (project != null && collection != null) {
                            contentItem = database.itemDao()?.findbyProject(project.id, uri.host!!, collection.id)
                        } else if (itemId != null) {
                            //search the contentItem with itemId
                            contentItem = database.itemDao()?.getById(itemId)
                        }

                        if (contentItem != null) {
                            myCollection = database.collectionsDao()?.getById(contentItem.collectionId!!)
                        } else {
                            contentItem = database.itemDao()?.getById(itemId)
                            isCurrentArticle = true
                        }
                        return contentItem
                    }

                    override fun onResult(result: Any?) {
                        val myContentItem: TWXContentItem? = result as TWXContentItem?
                        var pageNumber = 0
                        try {
                            if (uri.scheme.equals(TWX_SCHEME_NAV_TO, true)) {
                                pageNumber = if (uri.fragment != null && uri.fragment!!.isNotEmpty()) Math.abs(uri.fragment!!.toInt()) else 0
                            } else {
                                pageNumber = if (uri.path != null && uri.path!!.contains("/")) Math.abs(TWXString.trimStringByString(uri.path!!, "/").toInt() - 1) else 0
                            }
                            if (isCurrentArticle && historyBackList[historyBackList.size - 1].contains(uri.scheme + "://" + myContentItem!!.name)) {
                                historyBackList.removeAt(historyBackList.size - 1)
                                originalHistoryList.removeAt(originalHistoryList.size - 1)
                                onSaveHistoryBack(Uri.parse(uri.scheme + "://" + myContentItem.name + "/" + currentPageNumber), myContentItem, currentPageNumber)
                            }

                        } catch (e: Exception) {
                        }

                        if (myContentItem != null && tpCollectionCallback != null && myContentItem.id == itemId) {
                            //Sending a callback to the current page in order to jump to the location
                            tpCollectionCallback.onUrlLoadIsSameContentItem(pageNumber)
                        } else if (tpCollectionCallback != null && myCollection != null && collection!!.id == myCollection!!.id) {
                            //Sending a callback to the current page in order to jump to the different content item
                            tpCollectionCallback.onUrlLoadIsSameCollection(myContentItem, pageNumber)
                        } else if (myContentItem != null) {
                            //Navigating to the new content item
                            TWXNavigator.navigateToContentItem(myContentItem, myCollection, project!!, pageNumber, activity!!)
                            finish(urlCallback)
                        } else {
                            urlCallback?.isNotUrl(uri)
                        }
                    }
                })
                return true
            }
            return false
        }

        /**
         * This method is a static method implementing a uri navigator method. The method makes it possible to
         * intercept links and act on them to change the behaviour of the application.
         *
         * @param uri the URL that has to be loaded
         *
         * @return a boolean value to signal if the navigation is completed
         */
        @JvmStatic
        fun onLoadUrlOnLoadUri(uri: String, project: TWXProject, collection: TWXCollection?, activity: Activity?, urlCallback: UrlCallback?): Boolean {
            return onLoadUrlOnLoadUri(Uri.parse(uri), project, collection, activity, urlCallback)
        }

        /**
         * function to check if a URL is an internal link of the app or not
         *
         * @param url
         * @return boolean
         */
        @JvmStatic
        fun isAnInternalLink(url: String): Boolean {
            return (!url.contains(TWX_SCHEME_OPEN_IN_DEVICE_BROWSER) && !url.contains(TWX_SCHEME_OPEN_IN_WEB_BROWSER) && (url.startsWith("http") || url.startsWith("www") || url.startsWith("file")) && !url.endsWith(".pdf"))
        }

        /**
         * This method is a static method implementing a uri navigator method. The method makes it possible to
         * intercept links and act on them to change the behaviour of the application.
         *
         * @param uri the URL that has to be loaded
         *
         * @return a boolean value to signal if the navigation is completed
         */
        private fun onLoadUrlOnLoadUri(uri: Uri, project: TWXProject, collection: TWXCollection?, activity: Activity?, urlCallback: UrlCallback?): Boolean {
            if (uri.scheme != null && (uri.scheme.equals("http", true) || uri.scheme.equals("https", true) || uri.scheme.equals("file", true))) {
                if (uri.toString().endsWith(".pdf")) {

                    if (uri.scheme.equals("file", true)) {
                        val path = uri.path
                        TWXNavigator.navigateToPDFController(path!!, project, collection, activity!!, null, project.title, 0)
                    } else {
                        //When loading an external PDF inside the app we need to make sure the pdfLink is
                        //sanitized by encoding the possible spaces in the URL
                        val pdfUrl = uri.toString().replace(" ", "%20")
                        TWXNavigator.navigateToExternalPdfController(project, pdfUrl, activity!!)
                    }
                } else {
                    //If the URL contains the TWX_SCHEME_OPEN_IN_DEVICE_BROWSER parameter
                    //the URL will be opened an external browser, otherwise the internal Bowser
                    //navigation will be used
                    if (uri.toString().contains(TWX_SCHEME_OPEN_IN_DEVICE_BROWSER)) {
                        TWXNavigator.navigateToBrowser(uri.toString(), activity!!)
                    } else {
                        TWXNavigator.navigateToInternalBrowser(uri.toString(), project, activity!!)
                    }
                }
                finish(urlCallback)
                return true
            }

            return false
        }

        /**
         * This method is a static method implementing a uri navigator method. The method makes it possible to
         * intercept links and act on them to change the behaviour of the application.
         *
         * @param uri the URL that has to be loaded
         *
         * @return a boolean value to signal if the navigation is completed
         */
        private fun onLoadUrlNavigateTpCollection(uri: Uri, activity: Activity?, project: TWXProject, collection: TWXCollection?, contentItemId: String?, urlCallback: UrlCallback?, tpCollectionCallback: TpCollectionCallback?): Boolean {

            if (uri.scheme != null) {
                if (uri.scheme.equals(TWX_SCHEME_TP_COLLECTION, true)) {
                    val host = uri.host
                    val contentItemName = if (uri.path != null && uri.path!!.isNotEmpty()) {
                        uri.path?.lowercase(Locale.getDefault())?.replace("/".toRegex(), "")
                    } else {
                        null
                    }

                    host ?: return false

                    if (host.equals(TWX_HOST_PARENT, true)) {
                        TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_JUST_BACK, activity!!)
                        finish(urlCallback)
                        return true
                    } else if (host.equals(TWX_HOST_ROOT, true) && contentItemName == null) {
                        //If we do not have the collection, load the root collection from the DB
                        if (collection == null) {
                            TWXDatabaseHelper.executeTask(activity, object : RoomCallback<TWXCollection> {
                                override fun executeQuery(database: TWXDatabase): TWXCollection? {
                                    return database.collectionsDao()?.getRoot(project.id)
                                }

                                override fun onResult(result: Any?) {
                                    val rootCollection: TWXCollection? = result as TWXCollection?
                                    TWXNavigator.navigateToViewControllerForCollection(rootCollection, null, project, activity!!, false, 0)
                                    finish(urlCallback)
                                }
                            })
                            return true
                        } else if (!collection.isRoot) {
                            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_GO_TO_ROOT, activity!!)
                            finish(urlCallback)
                            return true
                        }

                        return true
                    } else if (uri.path != null && uri.host != null) {
                        val collectionName = uri.host!!.lowercase(Locale.getDefault())
                        var pageNumber = 0
                        try {
                            pageNumber = if (uri.fragment != null && !TextUtils.isEmpty(uri.fragment)) {
                                uri.fragment!!.toInt() - 1
                            } else {
                                0
                            }
                        } catch (e: Exception) {
                            pageNumber = 0
                        }

                        TWXDatabaseHelper.executeTask(activity, object : RoomCallback<TWXContentItem> {

                            private var myCollection: TWXCollection? = null
                            private var myContentItem: TWXContentItem? = null

                            override fun executeQuery(database: TWXDatabase): TWXContentItem? {
                                var contentItem: TWXContentItem? = null
                                myCollection = database.collectionsDao()?.find(collectionName)
                                myCollection?.let {
                                    if (database.itemDao()!!.getCount(project.id, myCollection!!.id) == 1) {
                                        //If the collection has only one article, it is a PDF and the collection
                                        //opens as detail, remember that article
                                        val singleContentItem = database.itemDao()?.getAll(project.id, myCollection!!.id)!![0]
                                        if (singleContentItem?.contentType == "pdf") {
                                            if (myCollection!!.openCollectionAs == "detail") {
                                                myContentItem = singleContentItem
                                            }
                                        }
                                    }
                                    contentItemName?.let { name ->
                                        contentItem = database.itemDao()?.findByCollection(project.id, it.id, name)
                                    }
                                }

                                return contentItem
                            }

                            override fun onResult(result: Any?) {
                                val myContentItem: TWXContentItem? = result as TWXContentItem?

                                if (myCollection == null) {
                                    urlCallback?.isNotUrl(uri)
                                    return
                                } else if (tpCollectionCallback == null || myContentItem == null || myContentItem.id != contentItemId) {
                                    if (tpCollectionCallback != null && collection != null && collection.id == myCollection!!.id) {
                                        tpCollectionCallback.onUrlLoadIsSameCollection(myContentItem, pageNumber)
                                        finish(urlCallback)
                                    } else if (myContentItem != null && myContentItem.contentType.equals("pdf", true)) {
                                        TWXNavigator.navigateToContentItem(myContentItem, myCollection, project, pageNumber, activity!!)
                                        finish(urlCallback)
                                    } else if (myContentItem != null) {
                                        TWXNavigator.navigateToContentItem(myContentItem, myCollection, project, pageNumber, activity!!)
                                        finish(urlCallback)
                                    } else {
                                        //Fall back to the single PDF article of the collection, if any
                                        if (this.myContentItem == null) {
                                            this.myContentItem = myContentItem
                                        }
                                        TWXNavigator.navigateToViewControllerForCollection(myCollection, this.myContentItem, project, activity!!, true, pageNumber)
                                        finish(urlCallback)
                                    }
                                } else {
                                    //Sending a callback to the current page in order to jump to the location
                                    tpCollectionCallback.let {
                                        it.onUrlLoadIsSameContentItem(pageNumber)
                                        finish(urlCallback)
                                    }
                                }
                            }
                        })
                        return true
                    }
                } else if (uri.scheme == TWX_SCHEME_STORE) {
                    val host = uri.host
                    host ?: return false
                    if (host == TWX_HOST_SHOW) {
                        if (collection == null) {
                            TWXDatabaseHelper.executeTask(activity, object : RoomCallback<TWXCollection> {
                                override fun executeQuery(database: TWXDatabase): TWXCollection? {
                                    return database.collectionsDao()?.getRoot(project.id)
                                }

                                override fun onResult(result: Any?) {
                                    val rootCollection: TWXCollection? = result as TWXCollection?
                                    TWXNavigator.navigateToViewControllerForCollection(rootCollection, null, project, activity!!, false, 0)
                                    finish(urlCallback)
                                }
                            })
                            return true
                        } else if (!collection.isRoot) {
                            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_GO_TO_ROOT, activity!!)
                            finish(urlCallback)
                        }

                        return true
                    }
                }
            }

            return false
        }

        /**
         * This method is used to navigate up the number of levels given in the host
         *
         * @param uri call to load
         * @return Boolean
         */
        private fun onLoadUrlNavigateUp(uri: Uri, activity: Activity?, urlCallback: UrlCallback?): Boolean {

            if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_NAVIGATE_UP, true) && uri.host != null) {
                try {
                    val backLevel = uri.host!!.toInt()
                    if (backLevel > 0) {
                        TWXActivityKit.finishWithNavigateUp(activity!!, backLevel)
                    }
                    finish(urlCallback)
                } catch (e: Exception) {
                    return false
                }
                return true
            }
            return false
        }

        /**
         * This method will use the phone app to start a call to a contact number
         *
         * @param uri the URL that has to be loaded
         *
         * @return a boolean value to signal if the navigation is completed
         */
        @JvmStatic
        fun onLoadUrlTelephoneLink(uri: Uri, activity: Activity?, urlCallback: UrlCallback?): Boolean {
            if (uri.scheme != null) {
                if (uri.toString().lowercase(Locale.getDefault()).startsWith(TWX_STARTS_WITH_TELEPHONE_1) || uri.toString().lowercase(Locale.getDefault()).startsWith(TWX_STARTS_WITH_TELEPHONE_2)) {
                    TWXNavigator.navigateToCall(activity!!, uri.toString())
                    finish(urlCallback)
                    return true
                }
            }
            return false
        }

        /**
         * This method will use the email app to send a message to a contact
         *
         * @param uri the URL that has to be loaded
         *
         * @return a boolean value to signal if the navigation is completed
         */
        @JvmStatic
        fun onLoadUrlMailLink(uri: Uri, activity: Activity?, urlCallback: UrlCallback?): Boolean {
            if (uri.scheme != null) {
                if (uri.toString().lowercase(Locale.getDefault()).startsWith(TWX_STARTS_WITH_MAIL_TO)) {
                    TWXNavigator.navigateToEmailSheet(uri, activity!!)
                    finish(urlCallback)
                    return true
                }
            }
            return false
        }

        /**
         * Method to rate the application using the tp-appstore-rating
         *
         * @param uri the URL that has to be loaded
         *
         * @return a boolean value to signal if the navigation is completed
         */
        private fun onLoadUrlRateApp(uri: Uri, activity: Activity?, urlCallback: UrlCallback?): Boolean {
            if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_RATE_MY_APP, true)) {
                TWXAppRater.showRateDialog(activity!!, null)
                finish(urlCallback)
                return true
            }
            return false
        }

        /**
         * This method is a static method implementing a uri navigator method. The method makes it possible to
         * intercept links and act on them to change the behaviour of the application.
         *
         * @param uri the URL that has to be loaded
         *
         * @return a boolean value to signal if the navigation is completed
         */
        private fun onLoadUrlSearchLink(uri: Uri, activity: Activity?, project: TWXProject, urlCallback: UrlCallback?): Boolean {
            if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_SEARCH, true)) {
                val host = uri.host
                TWXNavigator.navigateToSearch(host, project, activity!!)
                finish(urlCallback)
                return true
            }
            return false
        }

        /**
         * Method to use when an on device download link was clicked
         *
         * @param uri the URL that has to be loaded
         * @param activity current activity
         *
         * @return a boolean value to signal if the navigation is completed
         */
        private fun onLoadUrlTpDownloadsUri(uri: Uri, activity: Activity?, project: TWXProject, urlCallback: UrlCallback?): Boolean {
            var isPreviousUrlTpDownloads = false
            if (historyBackList.size > 0) {
                val lastUrl: Uri = Uri.parse(historyBackList[historyBackList.size - 1])
                isPreviousUrlTpDownloads = lastUrl.scheme.equals(TWX_SCHEME_DOWNLOADS, true)
            }

            if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_DOWNLOADS, true)) {
                if (!isPreviousUrlTpDownloads) {
                    val host = uri.host
                    TWXNavigator.navigateToDownloads(host, project, activity!!)
                }
                finish(urlCallback)
                return true
            }

            return false
        }

        /**
         * Method to use when the application has to update custom vars
         *
         * @param uri the URL that has to be loaded
         * @param context current activity
         *
         * @return a boolean value to signal if the navigation is completed
         */
        private fun onLoadUrlSetCustomVars(uri: Uri, context: Activity?, project: TWXProject, urlCallback: UrlCallback?): Boolean {
            if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_SET_CUSTOM_VARS, true)) {

                val twxCustomVars = TWXCustomVars.instance
                twxCustomVars.process(context!!, uri, project.id)

                //Reload the current collection activity
                if (context is TWXBrowseCollectionActivity) {
                    context.forceFullReloadWithHUD()
                } else if (context is TWXDetailCollectionActivity) {
                    context.forceFullReloadWithHUD()
                }
                finish(urlCallback)
                return true
            }
            return false
        }

        /**
         * This method is a static method implementing a uri navigator method. The method makes it possible to
         * intercept links and act on them to change the behaviour of the application.
         *
         * @param uri the URL that has to be loaded
         *
         * @return a boolean value to signal if the navigation is completed
         */
        @JvmStatic
        fun onLoadUrlTpRestorePurchase(uri: Uri, context: Activity?, project: TWXProject?, urlCallback: UrlCallback?): Boolean {
            if (uri.scheme != null && uri.scheme.equals(TWX_FULL_RESTORE_PURCHASES, true)) {
                val twxCallbackCompletion = object : TWXCallbackCompletion {
                    override fun complete(error: String?) {
                        if (error != null) {
                            TWXLogger.error(error)
                            TWXAlerter.showError(error, context, object : TWXCallback {
                                override fun callback() {
                                    TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_REFRESH, context!!)
                                }
                            })
                        } else {
                            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_REFRESH, context!!)
                        }
                    }
                }
                TWXRestorePurchaseRepo(twxCallbackCompletion, project!!, context!!).start()
                finish(urlCallback)
                return true
            }
            return false
        }

        /**
         * Method to use to remove the entitlement for a collection(s)
         *
         * @param uri the URL that has to be loaded
         * @param context current activity
         *
         * @return a boolean value to signal if the navigation is completed
         */
        private fun onLoadUrlLogout(uri: Uri, context: Activity?, project: TWXProject, collection: TWXCollection?, urlCallback: UrlCallback?): Boolean {
            if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_ENTITLEMENTS_CLEAR_TOKEN, true)) {
                TWXAnalyticsService.getInstance(context!!)!!.signoutFromProject(project)
                TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any> {
                    override fun executeQuery(database: TWXDatabase): Any? {
                        project.entitlementToken = ""
                        database.projectsDao()?.insert(project)
                        return null
                    }

                    override fun onResult(result: Any?) {
                        if (collection != null && collection.isRoot) {
                            if (context is TWXBrowseCollectionActivity) {
                                context.logoutDone()
                            } else if (context is TWXDetailCollectionActivity) {
                                context.logoutDone()
                            }
                        } else {
                            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_GO_TO_ROOT, context)
                        }
                        finish(urlCallback)
                    }
                })
                return true
            }

            return false
        }

        /**
         * Finish the url loading
         *
         * @param urlCallback callback to confirm the navigation is completed
         */
        fun finish(urlCallback: UrlCallback?) {
            urlCallback?.isUrl()
        }

        /**
         * This method is a static method implementing a uri navigator method. The method makes it possible to
         * intercept sign in links and act on them to change the behaviour of the application.
         *
         * @param uri the URL that has to be loaded
         *
         * @return a boolean value to signal if the navigation is completed
         */
        private fun onLoadUrlSignIn(uri: Uri, project: TWXProject, collection: TWXCollection?, context: Activity?, urlCallback: UrlCallback?): Boolean {
            if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_ENTITLEMENTS_SIGN_IN, true)) {
                if (project.supportsEntitlements()) {
                    TWXNavigator.navigateToEntitlementsForProject(project, collection, null, true, context!!)
                }
                finish(urlCallback)
                return true
            }

            return false
        }

        /**
         * This method is a static method implementing a uri navigator method. The method makes it possible to
         * get & send the device info back to the webview
         *
         * @param uri the URL that has to be loaded
         *
         * @return a boolean value to signal if the navigation is completed
         */
        private fun onLoadDeviceInfo(uri: Uri, project: TWXProject, context: Activity?, webView: TWXWebView?): Boolean {

            if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_DEVICE_INFO, true)) {
                val deviceId = TWXDeviceKit.getUUID(context!!)
                val appVersion = TWXReaderSettings.appVersion(context)
                val appIdentifier = TWXReaderSettings.appIdentifier(context)
                if (webView != null) {
                    TWXJavaScriptKit.runGetDeviceInfo(uri, webView, deviceId!!, appVersion, appIdentifier, project.entitlementToken)
                    return true
                }
                return true
            }

            return false
        }

        /**
         * This method is a static method to generate crash for testing purposes
         *
         * @param uri the URL that has to be loaded
         *
         * @return a boolean value to signal if the navigation is completed
         */
        private fun onLoadCrash(uri: Uri): Boolean {
            if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_CRASH, true)) {
                TWXCrashKit.generateMSAppCenterCrash()
                return true
            }
            return false
        }

        /**
         *  Save the history url list to use later
         **/
        @JvmStatic
        fun onSaveHistoryBack(uri: Uri?, contentItem: TWXContentItem?, currentPageNumber: Int) {

            if (!isTpHistoryBack) {
                var url: String? = null
                try {
                    if (uri != null && !TextUtils.isEmpty(uri.scheme) && !uri.scheme.equals(TWX_SCHEME_HISTORY_BACK, true)) {
                        if (uri.scheme.equals(TWX_FULL_NEXT_PAGE, true) || uri.scheme.equals(TWX_SCHEME_NEXT_PAGE, true)) {
                            url = TWX_SCHEME_PREVIOUS_PAGE + "://"
                        } else if (uri.scheme.equals(TWX_FULL_PREVIOUS_PAGE, true) || uri.scheme.equals(TWX_SCHEME_PREVIOUS_PAGE, true)) {
                            url = TWX_SCHEME_NEXT_PAGE + "://"
                        } else if (uri.scheme.equals(TWX_FULL_GO_TO_LAST_PAGE, true) || uri.scheme.equals(TWX_SCHEME_GO_TO_LAST_PAGE, true) || uri.scheme.equals(TWX_FULL_GO_TO_FIRST_PAGE, true) || uri.scheme.equals(TWX_SCHEME_GO_TO_FIRST_PAGE, true)) {
                            url = TWX_PAGE_NUMBER + "://" + currentPageNumber
                        } else if (contentItem != null && (uri.scheme.equals(TWX_SCHEME_NEXT_ARTICLE, true) || uri.scheme.equals(TWX_SCHEME_PREVIOUS_ARTICLE, true))) {
                            url = TWX_SCHEME_TP_PAGELINK + "://" + contentItem.name + "/" + (currentPageNumber + 1).toString()
                        } else if (uri.scheme.equals(TWX_SCHEME_TP_PAGELINK, true) || uri.scheme.equals(TWX_SCHEME_TP_COLLECTION, true)) {
                            contentItem?.let {
                                if (uri.host!!.split("/".toRegex(), 0)[0].equals(it.name, true) || uri.host!!.split("/".toRegex(), 0)[0].equals(it.id, true)) {
                                    url = TWX_PAGE_NUMBER + "://" + currentPageNumber
                                } else {
                                    url = TWX_SCHEME_TP_PAGELINK + "://" + it.name + "/" + (currentPageNumber + 1).toString()
                                }
                                uri.let {
                                    if (it.scheme.equals(TWX_SCHEME_TP_COLLECTION, true)) {
                                        url = url + TWX_NEW_PARENT
                                    }
                                }

                            }

                        } else {
                            url = uri.toString()
                        }
                    } else if (uri == null && contentItem != null) {
                        url = TWX_SCHEME_TP_PAGELINK + "://" + contentItem.name + "/" + (currentPageNumber + 1).toString()
                    }
                } catch (e: NullPointerException) {
                }

                url?.let {
                    historyBackList.add(it)
                    if (uri != null) {
                        originalHistoryList.add(uri.toString())
                    } else {
                        originalHistoryList.add(it)
                    }

                }

            }
            //Reset the history back flag for the next navigation
            isTpHistoryBack = false

        }

        private fun onLoadHistoryBack(uri: Uri, project: TWXProject, collection: TWXCollection?, context: Activity?, currentPageNumber: Int, lastPageNumber: Int, urlCallback: UrlCallback?, tpCollectionCallback: TpCollectionCallback?): Boolean {


            if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_HISTORY_BACK, true)) {
                isTpHistoryBack = true
                val previousUri = if (historyBackList.size > 0) {
                    val uriFromList = Uri.parse(historyBackList[historyBackList.size - 1])
                    //remove the last element of the list
                    historyBackList.removeAt(historyBackList.size - 1)
                    originalHistoryList.removeAt(originalHistoryList.size - 1)
                    uriFromList
                } else {
                    //No history left, navigate to the parent
                    Uri.parse(TWX_SCHEME_TP_COLLECTION + "://" + TWX_HOST_PARENT)
                }

                if (previousUri.toString().contains(TWX_NEW_PARENT)) {
                    //Need to realign the parent
                    context!!.onBackPressed()
                } else if (previousUri.scheme.equals(TWX_PAGE_NUMBER, true) && tpCollectionCallback != null) {
                    tpCollectionCallback.onUrlLoadIsSameContentItem(previousUri.host!!.toInt())
                } else {
                    TWXUrlNavigator(previousUri.toString(), context, project, collection, null, null, currentPageNumber, lastPageNumber).start(urlCallback, tpCollectionCallback)
                }
                return true
            }

            return false
        }

        @JvmStatic
        fun cleanHistoryBack(): Boolean {
            historyBackList = mutableListOf()
            originalHistoryList = mutableListOf()
            return true
        }

        /**
         * This method is a static method implementing a uri navigator method. The method makes it possible to
         * intercept links and act on them to change the behaviour of the application.
         *
         * @param uri the URL that has to be loaded
         *
         * @return a boolean value to signal if the navigation is completed
         */
        @JvmStatic
        fun onLoadArticlePageOrLocation(uri: Uri, pagesView: IPageViewHolder?): IPageViewHolder? {

            if (pagesView != null) {
                //If the current page is not the last page
                if ((uri.scheme != null && uri.scheme.equals(TWX_SCHEME_NEXT_PAGE, true) || uri.toString().equals(TWX_FULL_NEXT_PAGE, true)) && pagesView.currentPage + 1 <= pagesView.pagesCount - 1) {
                    pagesView.showNextPage(false)
                    //If the current page is not the first page
                } else if ((uri.scheme != null && uri.scheme.equals(TWX_SCHEME_PREVIOUS_PAGE, true) || uri.toString().equals(TWX_FULL_PREVIOUS_PAGE, true)) && pagesView.currentPage - 1 >= 0) {
                    pagesView.showPreviousPage(false)
                    //If the page number is the first
                } else if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_GO_TO_FIRST_PAGE, true) || uri.toString().equals(TWX_FULL_GO_TO_FIRST_PAGE, true)) {
                    if (pagesView.pagesCount <= 1) {
                        pagesView.showPreviousPage(false)
                    } else {
                        pagesView.showPage(0, true)
                    }
                    //If the page number is the last
                } else if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_GO_TO_LAST_PAGE, true) || uri.toString().equals(TWX_FULL_GO_TO_LAST_PAGE, true)) {
                    pagesView.showPage(pagesView.pagesCount - 1, true)
                } else if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_ARTICLE_TOP, true)) {
                    pagesView.goToTopOfPage(false)
                } else if (uri.scheme != null && uri.scheme.equals(TWX_SCHEME_ARTICLE_BOTTOM, true)) {
                    pagesView.goToBottomOfPage(false)
                } else {
                    return null
                }

                //Save in history back
                onSaveHistoryBack(uri, null, pagesView.currentPage)
            }
            return pagesView
        }
    }


    /**
     * create the uri to be loaded
     */
    private val uri: Uri
    private var itemId: String? = null
    private val activity: WeakReference<Activity?>

    init {
        uri = if (url.startsWith("www.")) {
            Uri.parse("https://" + url)
        } else {
            Uri.parse(url)
        }
        //Keep a weak reference to the current activity
        this.activity = WeakReference(activity)

        contentItem?.let {
            //trimming the id so if it is an empty content item, the id is null
            if (it.id.trim { trim -> trim <= ' ' } != "") {
                itemId = it.id
            }
        }
    }

    /**
     * Start the navigation process
     *
     */
    @JvmOverloads
    fun start(tpCollectionCallback: TpCollectionCallback? = null): Boolean {
        return start(object : UrlCallback {
            override fun isUrl() {
                //Nothing to do here
            }

            override fun isNotUrl(uri: Uri) {
                activity.get()?.let { showUnsupportedLinkView(activity.get(), uri.toString()) }
            }
        }, tpCollectionCallback)
    }


    fun start(urlCallback: UrlCallback?, tpCollectionCallback: TpCollectionCallback?): Boolean {

        //Saving the URL back history list tp-history-back, once for the same URL followed twice in a row
        val isNewHistory = originalHistoryList.size <= 0 || originalHistoryList[originalHistoryList.size - 1] != uri.toString() || isTpHistoryBack || !saveHistory
        run {
            val isHandled = activity.get() != null && (onLoadUrlSignIn(uri, project, collection, activity.get(), urlCallback)
                    || onLoadUrlSetCustomVars(uri, activity.get(), project, urlCallback)
                    || onLoadUrlLogout(uri, activity.get(), project, collection, urlCallback)
                    || onLoadUrlSearchLink(uri, activity.get(), project, urlCallback)
                    || onLoadUrlRateApp(uri, activity.get(), urlCallback)
                    || onLoadUrlMailLink(uri, activity.get(), urlCallback)
                    || onLoadUrlPaywall(uri, activity.get(), project, collection, urlCallback)
                    || onLoadUrlTelephoneLink(uri, activity.get(), urlCallback)
                    || onLoadUrlShare(uri, itemId, activity.get(), project, urlCallback)
                    || onLoadUrlNavigateUp(uri, activity.get(), urlCallback)
                    || onLoadUrlNavigateTpCollection(uri, activity.get(), project, collection, itemId, urlCallback, tpCollectionCallback)
                    || onLoadUrlOnLoadUri(uri, project, collection, activity.get(), urlCallback)
                    || onLoadUrlTpPageLink(uri, activity.get(), project, collection, itemId, currentPageNumber, urlCallback, tpCollectionCallback)
                    || onLoadUrlTpRestorePurchase(uri, activity.get(), project, urlCallback)
                    || onLoadUrlTpDownloadsUri(uri, activity.get(), project, urlCallback)
                    || onLoadPageArticle(uri, currentPageNumber, lastPageNumber, tpCollectionCallback)
                    || onLoadHistoryBack(uri, project, collection, activity.get(), currentPageNumber, lastPageNumber, urlCallback, tpCollectionCallback)
                    || onLoadDeviceInfo(uri, project, activity.get(), webView))

            if (!isHandled && !onLoadCrash(uri)) {
                // A url with the custom vars scheme asks the webview to return the custom vars and needs no further handling
                if (uri.scheme == null || !uri.scheme.equals(TWX_SCHEME_GET_CUSTOM_VARS, true)) {
                    urlCallback?.isNotUrl(uri)
                    return false
                }
            }

            if (!isTpHistoryBack && saveHistory && isNewHistory) {
                onSaveHistoryBack(uri, contentItem, currentPageNumber)
            }
            saveHistory = true
            isTpHistoryBack = false
        }
        return true
    }


    interface UrlCallback {
        fun isUrl()
        fun isNotUrl(uri: Uri)
    }

    interface TpCollectionCallback {
        fun onUrlLoadIsSameContentItem(pageNumber: Int)
        fun onUrlLoadIsSameCollection(contentItem: TWXContentItem?, pageNumber: Int)
    }

}
