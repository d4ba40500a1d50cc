package com.allalin.articlelibrary.kits

import android.content.Context
import android.text.TextUtils
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.allalin.Allalin
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.Objects
import org.json.JSONException
import org.json.JSONObject

/**
 * File Helper
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
object TWXFileKit {
    /**
     * oldCachesPath
     * Returns the old cache folder path
     *
     * @param context activity context
     * @return ["/storage/sdcard/Android/data/com.allalin.myapp/files/"]
     */
    private fun oldCachesPath(context: Context): String? {
        // getExternalFilesDir returns null when shared storage is unavailable, so callers get null
        // in that case.
        return if (context.applicationContext.getExternalFilesDir(null) != null) {
            Objects.requireNonNull(context.applicationContext.getExternalFilesDir(null))?.absolutePath
        } else null
    }

    /**
     * oldCachesPath
     * Returns a cache folder path for a passed subPath string
     *
     * @param subPath name of the folder or or file
     * @param context activity context
     * @return ["/storage/sdcard/Android/data/com.allalin.myapp/files/".subPath]
     */
    private fun oldCachesPath(subPath: String, context: Context): String {
        val oldCachesPath = oldCachesPath(context)
        // With no external files directory this returns an empty string, which fileExists reports
        // as absent.
        return if (oldCachesPath != null) oldCachesPath + "/" + subPath else ""
    }

    /**
     * cachesPath
     * Returns a cache folder path
     *
     * @param context activity context
     * @return [data/data/com.allalin.myapp/"]
     */
    private fun cachesPath(context: Context): String {
        return context.filesDir.absolutePath
    }

    /**
     * cachesPath
     * Returns a cache folder path for a passed subPath string
     *
     * @param subPath name of the folder or or file
     * @return ["data/data/com.allalin.myapp/".subPath]
     */
    @JvmStatic
    fun cachesPath(subPath: String, context: Context): String {
        return cachesPath(context) + "/" + subPath
    }

    @JvmStatic
    fun getExtension(path: String?): String {
        return Allalin.fileExt(path)
    }

    // ----------------------------------------------------------------------------------------------------
    // region Directory Management
    // ----------------------------------------------------------------------------------------------------
    // region Directory Management | General Directory Helpers
    // ----------------------------------------------------------------------------------------------------

    /**
     * fileExists
     * Returns if a file or folder exists at the specified path
     *
     * @param path file or folder path
     * @return exists true/false
     */
    @JvmStatic
    fun fileExists(path: String?): Boolean {
        return if (path != null) File(path).exists() else false
    }

    /**
     * recreateDirectory
     * deletes a directory and/or file if it exists (including its content)
     * and recreates a new directory at the same location
     * If the directory or file doesn't exist a new directory gets created
     *
     * @param path file or folder path
     */
    @JvmStatic
    fun recreateDirectory(path: String?) {
        // If a plain file at this path cannot be deleted, no directory is created over it.
        if (!deleteItem(path)) return
        createDirectory(path)
    }

    /**
     * createDirectoryWithName:
     * Create directory at given path
     *
     * @param path file or folder path
     * @return true if was created
     */
    @JvmStatic
    fun createDirectory(path: String?): Boolean {
        var didCreate = true

        if (path != null) {
            if (!fileExists(path)) {
                try {
                    File(path).mkdirs()
                } catch (e: Exception) {
                    didCreate = false
                }
            }
        }
        return didCreate
    }

    /**
     * copy
     * Copies a file from a source to the destination file
     *
     * @param src source file
     * @param dst destination file
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copy(src: File?, dst: File?) {
        FileInputStream(src).use { inStream ->
            FileOutputStream(dst).use { outStream ->
                val buf = ByteArray(1024)
                var len: Int

                // read returns -1 at end of stream, and the loop also stops on a zero-length read.
                while (inStream.read(buf).also { len = it } > 0) {
                    outStream.write(buf, 0, len)
                }
            }
        }
    }

    /**
     * moveItemFromPath
     * Moves file or folder from fromPath to toPath.
     *
     * @param fromPath old file position
     * @param toPath   new file position
     */
    @JvmStatic
    fun moveItemFromPath(fromPath: String?, toPath: String?) {
        if (fromPath != null && toPath != null) {
            val fileFrom = File(fromPath)
            val fileTo = File(toPath)
            fileFrom.renameTo(fileTo)
        }
    }

    /**
     * deleteRecursive
     * Deletes directory tree.
     *
     * @param path the directory
     */
    @JvmStatic
    fun deleteRecursive(path: String?) {
        if (path != null) {
            deleteRecursive(File(path))
        }
    }

    /**
     * deleteRecursive
     * Deletes directory tree.
     *
     * @param fileOrDirectory files or Directory
     */
    @JvmStatic
    fun deleteRecursive(fileOrDirectory: File) {
        try {
            if (fileOrDirectory.isDirectory) {
                val files = fileOrDirectory.listFiles()
                if (files != null) {
                    for (child in files) {
                        deleteRecursive(child)
                    }
                }
            }
            fileOrDirectory.delete()
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    @Throws(IOException::class)
    private fun copyDirectory(sourceLocation: File, targetLocation: File) {
        if (sourceLocation.isDirectory) {
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw IOException("Cannot create dir " + targetLocation.absolutePath)
            }
            val children = sourceLocation.list()
            if (children != null) {
                for (child in children) {
                    copyDirectory(File(sourceLocation, child), File(targetLocation, child))
                }
            }
        } else {
            // make sure the parent directory of the target exists
            val parent = targetLocation.parentFile
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw IOException("Cannot create dir " + parent.absolutePath)
            }
            // These streams are not closed when read or write throws.
            val `in` = FileInputStream(sourceLocation)
            val out = FileOutputStream(targetLocation)

            // Copy the bits from input stream to output stream
            val buf = ByteArray(1024)
            var len: Int
            while (`in`.read(buf).also { len = it } > 0) {
                out.write(buf, 0, len)
            }
            `in`.close()
            out.close()
        }
    }

    /**
     * deleteItem
     * Deletes file or folder (including its contents).
     *
     * @param path file or folder path
     */
    @JvmStatic
    fun deleteItem(path: String?): Boolean {
        val file = File(path!!)
        if (!file.exists()) {
            return true
        }
        return if (file.isDirectory) {
            deleteRecursive(file)
            true
        } else {
            file.delete()
        }
    }

    /**
     * hasFiles
     * Returns if a folder at path has any files
     *
     * @param path folder path
     * @return has files true/false
     */
    @JvmStatic
    fun hasFiles(path: String?): Boolean {
        val file: File
        try {
            file = File(path!!)
            if (!file.exists()) {
                return false
            }
            if (file.isFile) {
                return true
            }
            val files = file.listFiles()

            // File#listFiles() can return null if an I/O error occurred
            if (files != null && files.size > 0) {
                return true
            }
        } catch (e: Exception) {
            // suppress permissions errors or IO errors
        }
        return false
    }

    /**
     * isDirectoryAtPath
     * Returns if an item at path is a folder
     *
     * @param path file or folder path
     * @return is folder true/false
     */
    @JvmStatic
    fun isDirectory(path: String?): Boolean {
        val file = File(path!!)
        return file.isDirectory
    }

    /**
     * fileSize
     * Returns file size at specified path
     *
     * @param path file path
     * @return file size in Bytes (including all sub-folders)
     */
    @JvmStatic
    fun fileSize(path: String?): Long {
        // A path that is neither a file nor a directory, for example one that does not exist,
        // gives 0.
        val f = File(path!!)
        return if (f.isFile) f.length() else if (f.isDirectory) getFolderSize(f) else 0
    }

    /**
     * formatFileSize
     * Returns a humanly readable string representing the file size
     *
     * @param bytecount in bytes
     * @return formatted size string ["12.45 MB"]
     */
    @JvmStatic
    fun formattedFileSize(bytecount: Long): String {
        return Allalin.formatFileSize(bytecount)
    }

    /**
     * getFolderSize
     * returns the size of the file or folder.
     * folders: all subfiles + subfolders get added together
     *
     * @param f File or Folder
     * @return folder size
     */
    private fun getFolderSize(f: File?): Long {
        var size: Long = 0
        if (f != null) {
            if (f.isDirectory) {
                val files = f.listFiles()
                if (files != null) {
                    for (file in files) {
                        size += getFolderSize(file)
                    }
                }
            } else {
                size = f.length()
            }
        }
        return size
    }

    /**
     * listContentsOfPath
     * returns an arraylist<String> of a folder path
     *
     * @param path File or Folder
     * @return items in directory
     */
    @JvmStatic
    fun listContentsOfPath(path: String?): ArrayList<String> {
        return listContentsOfPath(path, null)
    }

    /**
     * listContentsOfPath
     * returns an arraylist<String> of a folder path
     *
     * @param path File or Folder
     * @return items in directory
     */
    @Suppress("SameParameterValue")
    @JvmStatic
    fun listContentsOfPath(path: String?, suffix: String?): ArrayList<String> {
        val output = ArrayList<String>()
        val files = File(path!!).listFiles()
        if (files != null) {
            for (file in files) {
                if (!TextUtils.isEmpty(suffix)) {
                    if (file.name.endsWith(suffix!!)) output.add(file.name)
                } else {
                    output.add(file.name)
                }
            }
        }
        return output
    }

    // endregion Directory Management
    // ----------------------------------------------------------------------------------------------------
    // region File Operations
    // ----------------------------------------------------------------------------------------------------
    // region File Operations | Write to file helpers
    // ----------------------------------------------------------------------------------------------------

    /**
     * writeBytesToFile
     * Creates a file directly from the bytes passed to it.
     *
     * @param path file path to the file to create
     * @param bytes bytes data
     */
    @JvmStatic
    @Throws(IOException::class)
    fun writeBytesToFile(path: String?, bytes: ByteArray?) {
        val file = File(path!!)
        // The stream is not closed if write throws.
        val outputStream = FileOutputStream(file)
        outputStream.write(bytes)
        outputStream.flush()
        outputStream.close()
    }

    // endregion Write to File Helpers
    // ----------------------------------------------------------------------------------------------------
    // region File Operations | Read from file helpers
    // ----------------------------------------------------------------------------------------------------
    @JvmStatic
    @Throws(IOException::class)
    fun readTextFile(path: String?): String {
        // Each line gets a newline added, so the output always ends with one, even when the file
        // did not.
        val reader = BufferedReader(FileReader(path))
        var lineOfText: String?
        val sb = StringBuilder()
        while (reader.readLine().also { lineOfText = it } != null) {
            sb.append(lineOfText).append("\n")
        }
        reader.close()
        return sb.toString()
    }

    @JvmStatic
    @Throws(IOException::class, JSONException::class)
    fun readJsonObjectFromFile(path: String?): JSONObject {
        val file = readTextFile(path)
        return JSONObject(file)
    }

    /**
     * Returns a lowercase hexadecimal MD5 string, or null when the digest or the file cannot be
     * opened.
     */
    fun checksum(path: String?): String? {
        val file = File(path!!)
        return checksum(file)
    }

    private fun checksum(file: File): String? {
        val updateSize = 8192
        val digest = try {
            MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            TWXLogger.error("Exception while getting Digest", e)
            return null
        }

        val `is`: InputStream
        try {
            `is` = FileInputStream(file)
        } catch (e: FileNotFoundException) {
            TWXLogger.error("Exception while getting FileInputStream", e)
            return null
        }
        val byteArray = ByteArray(updateSize)
        // The file is read in 8192-byte chunks, so large files are never loaded into memory all at
        // once.
        var bytesCount: Int
        try {
            while (`is`.read(byteArray).also { bytesCount = it } > 0) {
                digest.update(byteArray, 0, bytesCount)
            }
            val bytes = digest.digest()
            val bigInt = BigInteger(1, bytes)
            val hashed = bigInt.toString(16)
            // BigInteger drops leading zero bytes, so the hex string is left-padded to 32 digits;
            // a digest starting 0x0a gives "0a..." and not "a...".
            return String.format(Locale.ENGLISH, "%32s", hashed).replace(' ', '0')
        } catch (e: IOException) {
            // A read error is thrown as a RuntimeException, while a missing file returns null.
            throw RuntimeException("Unable to process file for MD5", e)
        } finally {
            try {
                `is`.close()
            } catch (e: IOException) {
                TWXLogger.error("Exception on closing MD5 input stream", e)
            }
        }
    }

    // endregion Read from File Helpers
    // endregion File Operations
    // ----------------------------------------------------------------------------------------------------
    // region Directory Helpers
    // ----------------------------------------------------------------------------------------------------

    /**
     * fontsPath
     * Fonts folder
     *
     * @param context activity context
     */
    @JvmStatic
    fun fontsPath(context: Context): String {
        return cachesPath("AllalinCustomFonts", context)
    }

    /**
     * backgroundImagesPath
     * Background Images folder
     *
     * @param context activity context
     */
    @JvmStatic
    fun backgroundImagesPath(context: Context): String {
        return cachesPath("AllalinBackgroundImages", context)
    }

    /**
     * localPath
     * Local content files folder
     *
     * @param context activity context
     */
    @JvmStatic
    fun localPath(context: Context): String {
        return cachesPath("AllalinContentRepository", context)
    }

    /**
     * templatesPath
     * Local template files folder
     *
     * @param context activity context
     */
    @JvmStatic
    fun templatesPath(context: Context): String {
        return cachesPath("AllalinTemplates", context)
    }

    /**
     * cachePath
     * Shared Cache folder
     *
     * @param context activity context
     */
    @JvmStatic
    fun cachePath(context: Context): String {
        return cachesPath(".AllalinCache", context)
    }

    /**
     * databasePath
     * Database folder
     *
     * @param context activity context
     */
    @JvmStatic
    fun databasePath(context: Context): String {
        // Unlike the other folder helpers, this path ends with a slash.
        return cachesPath(context) + "/db/"
    }

    //endregion Directory Helpers
    // ----------------------------------------------------------------------------------------------------
    // region Move Old directory Paths and migrate new structures/format
    // ----------------------------------------------------------------------------------------------------

    /**
     * checkIfMovesToDataAreNeeded
     * Returns if any of the old (plain or hidden) folders still exist in the old location
     *
     * @param context activity context
     */
    @JvmStatic
    fun checkIfMovesToDataAreNeeded(context: Context): Boolean {
        return if (oldCachesPath(context) != null) {
            val fontsFolderPlain = oldCachesPath("AllalinCustomFonts", context)
            val fontsFolderHidden = oldCachesPath(".AllalinCustomFonts", context)
            val contentRepositoryFolderPlain =
                oldCachesPath("AllalinContentRepository", context)
            val contentRepositoryFolderHidden =
                oldCachesPath(".AllalinContentRepository", context)
            val cacheFolderPlain = oldCachesPath("AllalinCache", context)
            val cacheFolderHidden = oldCachesPath(".AllalinCache", context)
            fileExists(fontsFolderPlain) || fileExists(fontsFolderHidden)
                    || fileExists(contentRepositoryFolderPlain) || fileExists(
                contentRepositoryFolderHidden
            )
                    || fileExists(cacheFolderPlain) || fileExists(cacheFolderHidden)
        } else {
            false
        }
    }

    /**
     * moveEverythingToData
     * Moves the folders from the old folder locations to the data folder
     *
     * @param context activity context
     */
    @JvmStatic
    fun moveEverythingToData(context: Context) {
        // Background images are moved here, but checkIfMovesToDataAreNeeded does not look for that
        // folder.
        moveFolderToData("AllalinCustomFonts", fontsPath(context), context)
        moveFolderToData("AllalinBackgroundImages", backgroundImagesPath(context), context)
        moveFolderToData("AllalinContentRepository", localPath(context), context)
        moveFolderToData("AllalinCache", cachePath(context), context)
    }

    /**
     * moveFolderToData
     * Moves folder to data path and removes old folder
     *
     * @param folderName     name of the folder
     * @param toPath         path to the new folder
     * @param activityContext app activity
     */
    private fun moveFolderToData(
        folderName: String,
        toPath: String,
        activityContext: Context
    ) {
        val fromFolderPlain: String? = oldCachesPath(folderName, activityContext)
        val fromFolderHidden: String? =
            oldCachesPath(".$folderName", activityContext) // deal with .hidden ones
        val fromFolderHiddenInNewDataPath: String? = cachesPath(
            ".$folderName", activityContext
        )

        // plain
        if (fileExists(fromFolderPlain)) { // move folders
            try {
                TWXLogger.info("Moving: $fromFolderPlain")
                TWXLogger.info("    To: $toPath")
                copyDirectory(File(fromFolderPlain), File(toPath))
                if (fileExists(fromFolderPlain)) { // delete old oldCachesPath if still exists
                    TWXLogger.info("Deleting: $fromFolderPlain")
                    deleteRecursive(fromFolderPlain) // only plain at this stage, we delete the hidden later
                }
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
        if (fileExists(fromFolderHidden)) { // rename folders (removing .) and move use again for copy after paths updated
            // Tries a direct rename first. If that works the hidden source is gone and the copy
            // below throws, which is only logged.
            moveItemFromPath(fromFolderHidden, toPath)
            try {
                TWXLogger.info("Moving: $fromFolderHidden")
                TWXLogger.info("    To: $toPath")
                copyDirectory(File(fromFolderHidden), File(toPath))
                if (fileExists(fromFolderHidden)) { // delete old oldCachesPath if still exists
                    TWXLogger.info("Deleting: $fromFolderHidden")
                    deleteRecursive(fromFolderHidden)
                }
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
        // Removes any dot-prefixed copy of the folder in internal storage, unless that copy is the
        // destination folder itself.
        if (fileExists(fromFolderHiddenInNewDataPath) && fromFolderHiddenInNewDataPath != toPath) { // if for any reason a .hidden folder got created in data, delete it
            TWXLogger.info("Deleting: $fromFolderHiddenInNewDataPath")
            deleteRecursive(fromFolderHiddenInNewDataPath)
        }
    }

    // endregion Move Old directory Paths and migrate new structures/format
    // ----------------------------------------------------------------------------------------------------
}
