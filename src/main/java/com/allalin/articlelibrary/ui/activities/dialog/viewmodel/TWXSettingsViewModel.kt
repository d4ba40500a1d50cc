package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.databinding.Bindable
import androidx.databinding.ObservableBoolean

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.purchase.TWXRestorePurchaseRepo
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.RegisterCalls
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXDiskUsageKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXSettingsFragment
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseFragmentViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * activity and switcher must not be null, because the !! in the superclass call throws a
 * NullPointerException during construction otherwise.
 */
class TWXSettingsViewModel(project: TWXProject?, private val collection: TWXCollection?, private val item: TWXContentItem?, activity: Activity?, fragment: TWXSettingsFragment?, switcher: TWXFragmentSwitcher?) : TWXBaseFragmentViewModel<TWXSettingsFragment>(project, activity!!, fragment, switcher!!), PurchasesUpdatedListener {

    @JvmField
    var hasPurchases = ObservableBoolean(false)
    /**
     * Set to true by restorePreviousPurchases, registerTestDevice, calculateDiskUsage and
     * cleanUpCache, and back to false in each one's completion callback.
     */
    @JvmField
    var isLoading = ObservableBoolean(false)

    /**
     * Starts the purchase lookup as soon as the view model exists, so hasPurchases can change
     * after the first binding pass.
     */
    init {
        shouldShowPurchases()
    }

    /**
     * Simulation only matters when the project has purchasable items, so without them this is
     * false and the kit is never consulted.
     */
    @Bindable
    fun getShouldSimulateAppPurchases(): Boolean {
        return if (!hasPurchases.get()) {
            false
        } else TWXInAppPurchasesKit.shouldSimulateInAppPurchases(
            activity)

    }

    @Bindable
    fun getAnalyticsEnabled(): Boolean {
        return TWXPreferences.sendAnalyticsData(activity)
    }

    /**
     * Stores the preference first and then applies it to the analytics service, so the stored
     * value and the live collection state match. The !! throws if getInstance returns null.
     */
    fun setAnalyticsEnabled(shouldSend: Boolean) {
        TWXPreferences.setSendAnalyticsData(shouldSend, activity)
        val analyticsService: TWXAnalyticsService = TWXAnalyticsService.getInstance(activity)!!
        analyticsService.setAnalyticsCollectionEnabled(shouldSend)
    }

    /**
     * Loads the project's durations on the database helper's task path and collects a SKU from
     * each one. If at least one SKU exists, hasPurchases goes true straight away, before billing
     * answers. A billing client is then connected, and the SKUs are queried first as INAPP and
     * then as SUBS. The connection is ended after the SUBS response, or at once if setup fails.
     * Without a project nothing happens and hasPurchases stays false.
     */
    private fun shouldShowPurchases() {
        if (project.get() == null) {
            return
        }

        TWXDatabaseHelper.executeTask(activity, object :
            RoomCallback<List<TWXDuration?>?> {

            // A field of the anonymous callback, so each call to shouldShowPurchases collects into
            // a fresh list.
            val skuList: ArrayList<String?> = ArrayList<String?>()

            override fun executeQuery(db: TWXDatabase): List<TWXDuration>? {
                return db.durationDao()!!.getByProjectId(project.get()!!.id)
            }

            override fun onResult(result: Any?) {
                // The unchecked cast assumes onResult receives the list produced by executeQuery.
                val durations = result as List<TWXDuration>
                // The SKU is the value returned by component5() of each duration. A null value is
                // added as is, and it still counts towards the size check.
                for (duration in durations) skuList.add(duration.component5())

                // For example, two durations give two SKUs, so this branch runs. No durations
                // means no billing connection is opened at all.
                if (skuList.size > 0) {
                    hasPurchases.set(true)

                    try {
                        // The view model itself is registered as the purchases listener. Its
                        // onPurchasesUpdated ignores every update.
                        val builder = BillingClient.newBuilder(activity)
                            .enablePendingPurchases()
                            .setListener(this@TWXSettingsViewModel)
                        val billingClient = builder.build()

                        // startConnection is asynchronous, so every query has to start inside
                        // onBillingSetupFinished, after the connection is ready.
                        billingClient.startConnection(object : BillingClientStateListener {
                            override fun onBillingSetupFinished(billingResult: BillingResult) {
                                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                    TWXLogger.info("Google In-app Billing is set up OK")

                                    val skuSubs = SkuDetailsParams.newBuilder()
                                    skuSubs.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                                    // The INAPP query is issued first, and the SUBS query is
                                    // chained inside its response.
                                    billingClient.querySkuDetailsAsync(skuSubs.build(),
                                        object : SkuDetailsResponseListener {
                                            override fun onSkuDetailsResponse(
                                                billingResult: BillingResult,
                                                skuDetailsList: MutableList<SkuDetails>?
                                            ) {
                                                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                                    TWXLogger.info(
                                                        "queryInventoryAsync result: %s",
                                                        skuDetailsList.toString()
                                                    )

                                                    // Compares each local SKU with each returned detail,
                                                    // so the work is the product of the two list sizes.
                                                    for (sku in skuList) {
                                                        for (skuDetail in skuDetailsList) {
                                                            if (sku == skuDetail.sku) {
                                                                hasPurchases.set(true)
                                                            }
                                                        }
                                                    }
                                                }

                                                // Runs whatever the INAPP result was, so
                                                // subscriptions are still queried when the INAPP
                                                // lookup fails or returns null.
                                                val skuSubs = SkuDetailsParams.newBuilder()
                                                skuSubs.setSkusList(skuList)
                                                    .setType(BillingClient.SkuType.SUBS)
                                                billingClient.querySkuDetailsAsync(skuSubs.build(),
                                                    object :
                                                        SkuDetailsResponseListener {
                                                        override fun onSkuDetailsResponse(
                                                            billingResult: BillingResult,
                                                            skuDetailsList: MutableList<SkuDetails>?,
                                                        ) {
                                                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                                                TWXLogger.info(
                                                                    "queryInventoryAsync result: %s",
                                                                    skuDetailsList.toString()
                                                                )
                                                                for (sku in skuList) {
                                                                    for (skuDetail in skuDetailsList) {
                                                                        if (sku == skuDetail.sku) hasPurchases.set(
                                                                            true
                                                                        )
                                                                    }
                                                                }
                                                            }

                                                            // The connection closes here, after the last query,
                                                            // so it stays open across both chained requests.
                                                            billingClient.endConnection()
                                                        }
                                                    })
                                            }
                                        })
                                } else {
                                    val id: Int = billingResult.responseCode
                                    TWXLogger.paywallLog(
                                        "Google In-app Billing setup failed (settings): ",
                                        id
                                    )
                                    // Closes the client on a failed setup, because no query will
                                    // follow.
                                    billingClient.endConnection()
                                }


                            }

                            // Left empty, so a dropped connection is not retried.
                            override fun onBillingServiceDisconnected() {
                            }

                        })
                    } catch (e: Exception) {
                        TWXLogger.error(e)
                    }
                }

            }

        })
    }

    /**
     * Reviewers, and cases with no project, get a fixed platform privacy URL. Everyone else gets
     * the project's privacyPolicyUrl.
     */
    fun goToPrivacyPolicy() {
        val project = this.project.get()

        val args = Bundle()
        if (!isReviewer && project != null) {
            args.putString("url.webview", project.privacyPolicyUrl)
        } else {
            args.putString(
                "url.webview", "https://platform.publisher.example/privacy?app=reader"
            )
        }

        switcher.switchFragment(5, "to_webview", args)
    }

    /**
     * Opens the paywall with paywall_type 2 and the restore button hidden. Nothing happens without
     * a project.
     */
    fun goToSubscriptions() {
        if (project.get() == null) return

        val args = Bundle()
        args.putInt("paywall_type", 2)
        args.putBoolean("displayPaywallRestoreButton", false)
        switcher.switchFragment(4, "paywall", args)
    }

    /**
     * On a scanned app, the "no previous purchases" message is shown without contacting the
     * restore repository. Otherwise the repository runs, and its completion decides the outcome:
     * null means success and the activity finishes, and any non-null string is an error.
     */
    fun restorePreviousPurchases() {
        if (!TWXReaderSettings.isIsScannedApp()) {
            isLoading.set(true)
            val callback: TWXCallbackCompletion = object : TWXCallbackCompletion {
                override fun complete(error: String?) {
                    isLoading.set(false)
                    if (error == null) {
                        TWXActivityKit.finishWithMessage(
                            1, activity
                        )
                    } else {
                        // This exact text, compared ignoring case, is shown as an informational
                        // message rather than an error.
                        if (error.equals(
                                "No previous purchases were restored",
                                ignoreCase = true
                            )
                        ) {
                            TWXAlerter.showMessage(
                                R.string.restore_previous_purchases,
                                R.string.no_previous_purchases, activity, null
                            )
                        } else {
                            // Any other error string is parsed as an integer billing response
                            // code. For example, "3" maps through getErrorMessage to the
                            // billing-unavailable text. The activity finishes once the error
                            // dialog's callback fires.
                            val errorMessage =
                                getErrorMessage(error.toInt())
                            TWXLogger.error(errorMessage)
                            TWXAlerter.showError(
                                errorMessage,
                                activity,
                                object : TWXCallback {
                                    override fun callback() {
                                        TWXActivityKit.finishWithMessage(
                                            1,
                                            activity
                                        )
                                    }

                                })
                        }
                    }
                }
            }
            // project.get()!! throws if the project is null at this point, because only the
            // scanned-app check guards this branch.
            val repo = TWXRestorePurchaseRepo(
                callback,
                project.get()!!,
                activity
            )
            repo.start()
        } else {
            TWXAlerter.showMessage(
                R.string.restore_previous_purchases,
                R.string.no_previous_purchases, activity, null
            )
        }
    }

    /**
     * Uses the same switcher target 5 and "url.webview" argument as goToPrivacyPolicy, with a
     * fixed help address.
     */
    fun goToSupportSite() {
        val args = Bundle()
        args.putString("url.webview", "https://api.publisher.example/redirect/help")
        switcher.switchFragment(5, "to_support_site", args)
    }

    fun goToReportAProblem() {
        switcher.switchFragment(1, "to_report_a_problem", null)
    }

    /**
     * Throws on purpose so that crash reporting can be exercised. The message marks it as a test
     * crash.
     */
    fun crashTheApp() {
        throw RuntimeException("This is a test crash")
    }

    /**
     * The success callback ignores the status and model and always shows the success message. The
     * failure callback shows the throwable's message and throws if the throwable is null.
     */
    fun registerTestDevice() {
        isLoading.set(true)
        if (project.get() != null) {
            RegisterCalls.registerTestDevice(
                activity,
                project.get()!!,
                object :
                    TWXRetroCallback<RegisterModel?>() {
                    override fun onResponse(status: Int, model: RegisterModel?) {
                        TWXAlerter.showMessage(
                            R.string.settings_register_test_device_success,
                            activity
                        )
                        isLoading.set(false)
                    }

                    override fun onFailure(error: Throwable?) {
                        isLoading.set(false)
                        TWXAlerter.showError(error!!.message, activity)
                    }
                })
        }
    }

    /**
     * File.toURI().toURL() turns the log path into a file: URL, which the web view fragment loads.
     * An exception is only logged, so no navigation happens then.
     */
    fun showAdvancedFilterLog() {
        val project = this.project.get()
        val args = Bundle()
        if (project != null) {
            val backup = project.getAdvancedFilterLogPath(activity)
            try {
                args.putString("url.webview", File(backup).toURI().toURL().toString())
                switcher.switchFragment(5, "to_webview", args)
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }

    /**
     * The string passed to complete is shown as the body of an "Info" dialog, not treated as an
     * error.
     */
    fun calculateDiskUsage() {
        isLoading.set(true)
        TWXDiskUsageKit.diskUsageInfo(
            activity,
            object : TWXCallbackCompletion {
                override fun complete(error: String?) {
                    isLoading.set(false)
                    TWXAlerter.showOpenMessage("Info", error, activity, null)
                }
            })
    }

    /**
     * Clears the loading flag only after the kit reports that the full cleanup is done.
     */
    fun cleanUpCache() {
        isLoading.set(true)
        TWXCacheKit.fullCleanupCache(activity, object : TWXCallback {
            override fun callback() {
                isLoading.set(false)
            }
        })
    }

    /**
     * Shares the main Room database file, the path given by TWXDatabaseHelper.getDatabasePath.
     */
    fun exportDatabase() {
        exportADatabase(
            File(TWXDatabaseHelper.getDatabasePath(activity)),
            "A regular database"
        )
    }

    /**
     * Copies the file at path to temp.sqlite, then opens a share chooser for the copy with a text
     * body. When permission is missing, the request is made only if no rationale should be shown.
     * Either way the call returns without exporting, so the user has to trigger the export again
     * after granting.
     */
    private fun exportADatabase(path: File, subject: String) {
        // Check if permission is granted (needed only below R, where the copy goes to Downloads)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Whether a rationale should be shown is only checked. When one should be, no dialog
            // is shown and no request is made.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    203
                )
            }
        } else {
            if (path.exists()) {
                val intent = Intent(Intent.ACTION_SEND)
                var finalPath: String? = null
                intent.type = "application/x-sqlite3"
                // From R onward, the copy goes to the app-specific external files directory. Below
                // R it goes to the public Downloads directory, which is the case that needs the
                // write permission.
                finalPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val baseDir: File = activity.getExternalFilesDir(null)!!
                    baseDir.path + "/temp.sqlite"
                } else {
                    val path =
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS
                        )
                    path.absolutePath + "/temp.sqlite"
                }
                val file = File(finalPath)
                try {
                    // The old copy is deleted and recreated, so the copy starts from an empty file
                    // even though FileOutputStream would truncate anyway. An IOException is only
                    // printed, and the share still goes ahead with whatever the file holds.
                    if (file.exists()) {
                        file.delete()
                        file.createNewFile()
                    } else {
                        file.createNewFile()
                    }
                   copy(path, file)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                // trimIndent removes the common indentation and the first and last blank lines of
                // each literal. The project id and title lines are appended only when a project is
                // set.
                var message: String =
                    ("""
     Here you have the database from ${activity.applicationContext.packageName}
     
     """.trimIndent())
                val project = this.project.get()
                if (project != null) {
                    message += """
        Last project Id:${project.id}
        
        """.trimIndent()
                    message += """
                        Last project Title:${project.title}
                        
                        """.trimIndent()
                }
                intent.putExtra(Intent.EXTRA_TEXT, message)
                // The authority must match a provider declared for packageName + ".provider".
                // getUriForFile throws IllegalArgumentException if the file lies outside that
                // provider's configured paths.
                intent.putExtra(
                    Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        activity,
                        activity.applicationContext.packageName + ".provider",
                        file
                    )
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Grants the receiving app read access to the content URI, which it could not open
                // otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                activity.startActivity(Intent.createChooser(intent, "Export Database"))
            } else TWXAlerter.showError("Database does not exist", activity)

        }
    }

    /**
     * The search database path depends on the project id, so without a project nothing is
     * exported.
     */
    fun exportSearchDatabase() {
        val project = this.project.get()
        if (project != null) {
            exportADatabase(
                TWXDatabaseHelper.getSearchDBPath(activity, project.id),
                "The Search Database"
            )
        }
    }

    /**
     * Follows the same permission and location rules as exportADatabase, but packs
     * activity.filesDir into cache.zip. The variable named cacheDir actually holds the files
     * directory path.
     */
    fun exportCache() {
        var finalPath: String? = null

        // Check if permission is granted (needed only below R, where the copy goes to Downloads)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    203
                )
            }
        } else {
            finalPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val baseDir: File = activity.getExternalFilesDir(null)!!
                baseDir.path + "/cache.zip"
            } else {
                val path =
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS
                    )
                path.absolutePath + "/cache.zip"
            }
            val file = File(finalPath)
            // Deleting first means a stale archive from an earlier export is never shared. An
            // IOException from createNewFile is only printed.
            if (file.exists()) {
                file.delete()
            }
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val filesDir: File = activity.filesDir
            val cacheDir = filesDir.absolutePath
            // The Boolean result is not checked, so the share intent is sent even if zipping
            // failed.
            zipFileAtPath(cacheDir, file.absolutePath)
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_SUBJECT, "Cache")
            intent.putExtra(Intent.EXTRA_TEXT, "Zip zip")
            intent.putExtra(
                Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    activity,
                    activity.applicationContext.packageName + ".provider",
                    file
                )
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(intent, "Export Cache"))
        }
    }

    /**
     * A directory is walked recursively by zipSubFolder. A single file becomes one entry named
     * after its last path component. The parent's path length is the cut-off, so entry names keep
     * the top directory's own name. For example, for /d/app/files the cut-off is 6, the length of
     * /d/app, so /d/app/files/a.txt is stored as /files/a.txt.
     */
    private fun zipFileAtPath(sourcePath: String, toLocation: String): Boolean {
        val BUFFER = 2048
        val sourceFile: File = File(sourcePath)
        try {
            val fos = FileOutputStream(toLocation)
            val dest = ZipOutputStream(BufferedOutputStream(fos))
            // Streams are closed only when the method succeeds. Any exception is printed and the
            // method returns false.
            if (sourceFile.isDirectory) {
                zipSubFolder(dest, sourceFile, sourceFile.parent.length)
            } else {
                var `in`: BufferedInputStream? = null
                val data = ByteArray(BUFFER)
                val filePath = sourcePath
                val fi = FileInputStream(sourcePath)
                `in` = BufferedInputStream(fi, BUFFER)
                val relativePath: String = getLastPathComponent(filePath)
                var entry: ZipEntry
                entry = ZipEntry(relativePath)
                // Each entry's time is copied from the source file's last-modified time.
                entry.time = sourceFile.lastModified() // to keep modification time after unzipping
                dest.putNextEntry(entry)
                var count: Int
                while (`in`.read(data, 0, BUFFER).also { count = it } != -1) {
                    dest.write(data, 0, count)
                }
            }
            dest.close()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Zip files in sub folder recursively.
     *
     * @param out               - Output stream.
     * @param folder            - Current folder to zip.
     * @param basePathLength    - Root path length..this is used to determine file entry name in zip file.
     */
    @Throws(IOException::class)
    private fun zipSubFolder(out: ZipOutputStream, folder: File, basePathLength: Int) {
        val BUFFER = 2048
        val fileList: Array<File> = folder.listFiles()

        var entry: ZipEntry
        var `in`: BufferedInputStream
        for (file in fileList) {
            if (file.isDirectory) {
                zipSubFolder(out, file, basePathLength)
            } else {
                //relative path of file to be put in archieve entry
                val data = ByteArray(BUFFER)
                val unmodifiedFilePath: String = file.path
                // Cutting the fixed prefix length off the full path gives the entry name. This
                // relies on every nested path starting with the root's parent path.
                val relativePath = unmodifiedFilePath.substring(basePathLength)
                val fi = FileInputStream(unmodifiedFilePath)
                `in` = BufferedInputStream(fi, BUFFER)
                entry = ZipEntry(relativePath)
                entry.time = file.lastModified() // to keep modification time after unzipping
                out.putNextEntry(entry)
                var count: Int
                while (`in`.read(data, 0, BUFFER).also { count = it } != -1) {
                    out.write(data, 0, count)
                }
                // Each input is closed before the next file is opened, so only one source stream
                // is open at a time.
                `in`.close()
            }
        }
    }

    /**
     * Kotlin's split keeps trailing empty pieces, so "a/b/c.txt" gives "c.txt" and "a/b/" gives an
     * empty string.
     */
    private fun getLastPathComponent(filePath: String): String {
        val segments: Array<String> = filePath.split("/").toTypedArray()
        return if (segments.size == 0) "" else segments[segments.size - 1]
    }


    /**
     * Turns a billing response code into a user-facing message by wrapping a specific reason in
     * the purchase_error format. Codes that need no message return null: OK, ITEM_ALREADY_OWNED,
     * USER_CANCELED, and SERVICE_DISCONNECTED for reviewers. An unknown code is inserted into the
     * format as the raw number.
     */
    fun getErrorMessage(responseCode: Int): String? {
        return when (responseCode) {
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> getString(
                R.string.purchase_error,
                getString(R.string.purchase_error_billing_unavailable)
            )
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> getString(
                R.string.purchase_error,
                getString(R.string.purchase_error_error)
            )
            BillingClient.BillingResponseCode.ERROR -> getString(
                R.string.purchase_error,
                getString(R.string.purchase_error_error)
            )
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> getString(
                R.string.purchase_error,
                getString(R.string.purchase_error_feature_not_supported)
            )
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> null
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> getString(
                R.string.purchase_error,
                getString(R.string.purchase_error_item_not_owned)
            )
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> getString(
                R.string.purchase_error,
                getString(R.string.purchase_error_item_unavailable)
            )
            BillingClient.BillingResponseCode.OK -> null
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> if (isReviewer) {
                null
            } else getString(
                R.string.purchase_error,
                getString(R.string.purchase_error_service_disconnected)
            )
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> getString(
                R.string.purchase_error,
                getString(R.string.purchase_error_service_unavailable)
            )
            BillingClient.BillingResponseCode.USER_CANCELED -> null
            else -> getString(R.string.purchase_error, responseCode)
        }
    }

    /**
     * Required by PurchasesUpdatedListener for the billing client built in shouldShowPurchases.
     * Updates are ignored here.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
    }

    companion object {
        /**
         * Copies bytes in 1 KB chunks. The nested use blocks close both streams, even when a read
         * or write throws.
         */
        @Throws(IOException::class)
        private fun copy(src: File, dst: File) {
            FileInputStream(src).use { `in` ->
                FileOutputStream(dst).use { out ->
                    // Transfer bytes from in to out
                    val buf = ByteArray(1024)
                    var len: Int
                    // read returns -1 at the end of the stream, which ends the loop because the
                    // test is > 0.
                    while (`in`.read(buf).also { len = it } > 0) {
                        out.write(buf, 0, len)
                    }
                }
            }
        }
    }

    /**
     * True only when the build type is not "android-google-play" (compared ignoring case) and a
     * push token is stored. TextUtils.isEmpty treats both null and "" as missing.
     */
    @Bindable
    fun isNotificationEnabled(): Boolean {
        return !TWXReaderSettings.appBuildType().equals("android-google-play", ignoreCase = true) && !TextUtils.isEmpty(
            TWXPreferences.pushNotificationToken(
                activity
            )
        )
    }

    /**
     * Hidden on the "android-google-play" build type. Otherwise it depends on the project's own
     * check, and it is false when there is no project.
     */
    @Bindable
    fun getHasAdvancedFilterLog(): Boolean {
        if (TWXReaderSettings.appBuildType().equals("android-google-play", ignoreCase = true)) return false

        val project = this.project.get()
        return project?.hasAdvancedFilterLog(activity) ?: false
    }

    /**
     * Reviewers always see the localized default title. Everyone else sees the project's title, or
     * null when no project is set.
     */
    @Bindable
    fun getPrivacyPolicyTitle(): String? {
        if (isReviewer) return getString(R.string.settings_privacy_policy)

        val project = this.project.get()
        if (project != null) {
            return project.privacyPolicyButtonTitle
        }
        return null
    }

    /**
     * Reviewers see the app name plus version and build from getTwixlVersion. Everyone else sees
     * fullAppName.
     */
    @Bindable
    fun getVersionInfo(): String {
        return if (isReviewer) getTwixlVersion() else TWXReaderSettings.fullAppName(
            activity
        )
    }

    /**
     * The year range ends at the current calendar year, read fresh from the device clock on each
     * call.
     */
    @Bindable
    fun getCopyrightInfo(): String {
        val year = Calendar.getInstance()[Calendar.YEAR]
        return "© 2010-$year Example Publishing Ltd."
    }

    @Bindable
    private fun getTwixlVersion(): String {
        return TWXReaderSettings.appName(activity) + " " + TWXReaderSettings.twixlVersion() + " build " + TWXReaderSettings.twixlBuild()
    }
}
