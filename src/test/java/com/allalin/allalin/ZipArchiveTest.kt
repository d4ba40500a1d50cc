/*
 * Checks ZipArchive's extraction and Allalin's file name helpers. Each zip is built in a JUnit
 * temporary folder, which is deleted after each test. The zip is extracted into a folder under
 * that root, and the files are read back. The progress delegate's reports are collected, so their
 * range and final value can be asserted.
 */
package com.allalin.allalin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ZipArchiveTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Each pair becomes one stored entry whose bytes are the text's UTF-8 form. The file is always
     * named content.zip, so this can run only once per test, because newFile throws if the file
     * exists.
     */
    private fun zipWith(vararg entries: Pair<String, String>): File {
        val zip = folder.newFile("content.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            for ((name, text) in entries) {
                out.putNextEntry(ZipEntry(name))
                out.write(text.toByteArray())
                out.closeEntry()
            }
        }
        return zip
    }

    @Test
    fun extractsEveryEntryAndReportsPercentUpTo100() {
        val zip = zipWith("index.html" to "<html/>", "pages/publication.xml" to "<publication/>")
        val target = File(folder.root, "out")
        val percents = ArrayList<Long>()
        // The delegate records every percent reported. The second argument is the overwrite switch
        // that the next test exercises in both states.
        ZipArchive(zip.path).extractAll(target.path, true, "", object : ZipArchiveDelegate {
            override fun percentDone(percent: Long) {
                percents.add(percent)
            }
        })
        assertEquals("<html/>", File(target, "index.html").readText())
        assertEquals("<publication/>", File(target, "pages/publication.xml").readText())
        // The final report must be exactly 100, and no report may fall outside 0..100.
        assertEquals(100L, percents.last())
        assertTrue(percents.all { it in 0..100 })
    }

    @Test
    fun keepsExistingFilesUnlessOverwriting() {
        val zip = zipWith("a.txt" to "new")
        val target = folder.newFolder("out")
        File(target, "a.txt").writeText("old")
        // With overwrite off, the existing file keeps its old text. A null delegate is accepted.
        ZipArchive(zip.path).extractAll(target.path, false, "", null)
        assertEquals("old", File(target, "a.txt").readText())
        ZipArchive(zip.path).extractAll(target.path, true, "", null)
        assertEquals("new", File(target, "a.txt").readText())
    }

    /**
     * The test passes only if extractAll throws an IOException for bytes that are not a zip
     * archive.
     */
    @Test(expected = IOException::class)
    fun aFileThatIsNoZipFails() {
        val bad = folder.newFile("bad.zip")
        bad.writeText("not a zip")
        ZipArchive(bad.path).extractAll(File(folder.root, "out").path, true, "", null)
    }

    @Test
    fun fileNameHelpers() {
        // The query and fragment are dropped before the last path segment is taken.
        assertEquals("c.pdf", Allalin.fileBaseName("http://host/a/b/c.pdf?x=1#p"))
        assertEquals("c", Allalin.fileBaseNameWithoutExtension("/a/b/c.pdf"))
        // Only a dot in the last segment counts: the dot in the folder b.d is ignored. No dot, or
        // a null path, gives an empty extension.
        assertEquals("pdf", Allalin.fileExt("/a/b.d/c.pdf"))
        assertEquals("", Allalin.fileExt("/a/b.d/c"))
        assertEquals("", Allalin.fileExt(null))
        assertEquals("512 B", Allalin.formatFileSize(512))
        // 1572864 is 1.5 × 1024 × 1024, so units go up in powers of 1024 and are shown with two
        // decimals.
        assertEquals("1.50 MB", Allalin.formatFileSize(1572864))
        // Five times 1024³ bytes must be shown in a unit larger than MB.
        assertFalse(Allalin.formatFileSize(5L * 1024 * 1024 * 1024).endsWith("MB"))
    }
}
