/*
 * Unpacks a zip from disk into a folder one entry at a time. It tells the optional delegate the
 * share of uncompressed bytes written so far, and sends 100 at the end.
 */
package com.allalin.allalin

import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/**
 * A zip file on disk that can be extracted.
 */
class ZipArchive(private val path: String) {

    /**
     * Extracts every entry below [destination], telling [delegate] the share of bytes done.
     * Existing files are replaced only when [overwrite] is set. The archive is plain: [password] is not used.
     *
     * @throws IOException when the file is not a readable zip
     */
    @Throws(IOException::class)
    fun extractAll(destination: String, overwrite: Boolean, password: String?, delegate: ZipArchiveDelegate?) {
        ZipFile(path).use { zip ->
            val entries = zip.entries().toList()
            // An entry of unknown size (-1) counts as zero bytes. The floor of 1 keeps the
            // percentage from dividing by zero when the archive is empty.
            val total = entries.sumOf { maxOf(it.size, 0L) }.coerceAtLeast(1L)
            var done = 0L
            val root = File(destination).canonicalFile
            for (entry in entries) {
                val target = File(destination, entry.name)
                val canonical = target.canonicalFile
                // Each target is resolved to its canonical path first. A name such as "../x" that
                // lands outside the folder stops the extraction, and entries written before it
                // stay on disk.
                if (canonical != root && !canonical.path.startsWith(root.path + File.separator)) {
                    throw IOException("Entry outside destination: ${entry.name}")
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                    continue
                }
                target.parentFile?.mkdirs()
                if (target.exists() && !overwrite) continue
                zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                done += maxOf(entry.size, 0L)
                delegate?.percentDone(done * 100 / total)
            }
            delegate?.percentDone(100)
        }
    }
}
