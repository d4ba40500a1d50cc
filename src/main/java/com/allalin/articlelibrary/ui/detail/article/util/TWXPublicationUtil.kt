/*
 * Picks the publication layout XML that best suits a device and derives scaled image file names
 * for a layout. XmlTypes lists the layouts by base size, pixel multiplier and phone flag, and its
 * filename() gives the exact name that getXmlFileForDevice looks for among the article's .xml
 * files. The device string selects an ordered fallback list within its own family, and any
 * unmatched case ends at "publication.xml". getQualifiedFilename then uses a layout's multiplier
 * to pick the "@2x" or "@3x" variant of an asset name.
 */
package com.allalin.articlelibrary.ui.detail.article.util

import com.allalin.articlelibrary.kits.TWXFileKit
import kotlin.math.roundToInt

object TWXPublicationUtil {

    /**
     * Sizes are stored unscaled; getWidth and getHeight multiply them, while getName does not,
     * e.g. PHONE_L gives 2208x1242 pixels but the name "736x414".
     */
    enum class XmlTypes(private val _width: Int, private val _height: Int,
                        val multiplier: Int, val isPhone: Boolean) {

        PHONE_S(568, 320, 2, true),
        PHONE_M(667, 375, 2, true),
        PHONE_L(736, 414, 3, true),
        TABLET_ANDROID7(1024, 600, 1, false),
        TABLET_ANDROID10(1280, 800, 1, false),
        TABLET_IPAD(1024, 768, 1, false);

        fun getWidth() : Int {
            return _width * multiplier
        }

        fun getHeight() : Int {
            return _height * multiplier
        }

        fun getName() : String {
            return "${_width}x${_height}"
        }

        // The iPad layout is stored under the default file name
        fun filename(): String {
            val widthHeight = getName()
            // The iPad is recognised by its size pair, so every other entry gets a size-based
            // name, e.g. PHONE_M gives "publication_667x375.xml".
            val isiPad = _width == 1024 && _height == 768
            return if (isiPad) "publication.xml" else "publication_$widthHeight.xml"
        }

    }

    @JvmStatic
    fun getXmlFileForDevice(articlePath: String?, deviceType: String): String {
        // Each check below tests the listing for one exact layout file name.
        val availableContents = TWXFileKit.listContentsOfPath(articlePath, ".xml")

        // Device strings match case-insensitively, and each branch tries the device's own size
        // first. The TABLET_IPAD fallback resolves to "publication.xml", the same name as the
        // final default.
        if (deviceType.equals("android10", true)) {

            if (availableContents.contains(XmlTypes.TABLET_ANDROID10.filename())) {
                return XmlTypes.TABLET_ANDROID10.filename()
            } else if (availableContents.contains(XmlTypes.TABLET_ANDROID7.filename())) {
                return XmlTypes.TABLET_ANDROID7.filename()
            } else if (availableContents.contains(XmlTypes.TABLET_IPAD.filename())) {
                return XmlTypes.TABLET_IPAD.filename()
            }

        } else if (deviceType.equals("android7", true)) {

            if (availableContents.contains(XmlTypes.TABLET_ANDROID7.filename())) {
                return XmlTypes.TABLET_ANDROID7.filename()
            } else if (availableContents.contains(XmlTypes.TABLET_ANDROID10.filename())) {
                return XmlTypes.TABLET_ANDROID10.filename()
            } else if (availableContents.contains(XmlTypes.TABLET_IPAD.filename())) {
                return XmlTypes.TABLET_IPAD.filename()
            }

        } else if (deviceType.equals("phone_l", true)) {

            if (availableContents.contains(XmlTypes.PHONE_L.filename())) {
                return XmlTypes.PHONE_L.filename()
            } else if (availableContents.contains(XmlTypes.PHONE_M.filename())) {
                return XmlTypes.PHONE_M.filename()
            } else if (availableContents.contains(XmlTypes.PHONE_S.filename())) {
                return XmlTypes.PHONE_S.filename()
            }

        } else if (deviceType.equals("phone_m", true)) {

            // A medium phone falls back to the smaller layout before the larger one.
            if (availableContents.contains(XmlTypes.PHONE_M.filename())) {
                return XmlTypes.PHONE_M.filename()
            } else if (availableContents.contains(XmlTypes.PHONE_S.filename())) {
                return XmlTypes.PHONE_S.filename()
            } else if (availableContents.contains(XmlTypes.PHONE_L.filename())) {
                return XmlTypes.PHONE_L.filename()
            }

        } else if (deviceType.equals("phone_s", true)) {

            if (availableContents.contains(XmlTypes.PHONE_S.filename())) {
                return XmlTypes.PHONE_S.filename()
            } else if (availableContents.contains(XmlTypes.PHONE_M.filename())) {
                return XmlTypes.PHONE_M.filename()
            } else if (availableContents.contains(XmlTypes.PHONE_L.filename())) {
                return XmlTypes.PHONE_L.filename()
            }

        }

        // Reached for an unrecognised device string, or when none of the family's candidate files
        // are listed.
        return "publication.xml"
    }

    // Inserts the "@<multiplier>x" suffix before the extension, except for PDFs
    @JvmStatic
    fun getQualifiedFilename(filename: String, publicationXml: XmlTypes?) : String {
        if (TWXFileKit.getExtension(filename).equals("pdf", true)) {
            return filename
        }

        // Null or multiplier 1 (all tablets) leaves the name unchanged.
        if (publicationXml != null && publicationXml.multiplier > 1) {

            if (filename.contains("@${publicationXml.multiplier}x.")) {
                return filename
            }

            val indexOfExtension = filename.lastIndexOf('.')
            if (indexOfExtension != -1) {
                return "${filename.substring(0, indexOfExtension)}@${publicationXml.multiplier}x${filename.substring(indexOfExtension)}"
            }
        }

        return filename
    }

    @JvmStatic
    fun getEffectiveDimension(distance: Double) : Double {
        // Rounds half up to a whole number, e.g. 12.5 gives 13.0. NaN throws, and values beyond
        // the Int range clamp to its limits.
        return distance.roundToInt().toDouble()
    }

    @JvmStatic
    fun getPublicationXmlType(publicationXml: XmlTypes) : XmlTypes {
        return publicationXml
    }

}
