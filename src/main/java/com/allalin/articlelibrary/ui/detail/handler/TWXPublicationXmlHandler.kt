/*
 * Turns a publication XML stream, fed through SAX callbacks, into a list of articles whose
 * landscape and portrait pages carry buttons, movies, sounds, web viewers, scrollables, slideshows
 * and image sequences. It also fills publication-wide settings. startElement opens a container
 * list or builds one item from its attributes, mostly via calcItem's reflective constructor call.
 * endElement hands each finished list to the current state, scrollable or page, in that priority.
 * Both callbacks share mutable fields, so elements must arrive in document order, with the
 * publication element first so the screen size is known before pages are measured.
 */
package com.allalin.articlelibrary.ui.detail.handler

import android.net.Uri
import android.text.TextUtils

import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.detail.article.model.TWXPublication
import com.allalin.articlelibrary.ui.detail.article.util.TWXPublicationUtil
import com.allalin.articlelibrary.ui.detail.tasks.TWXArticleXmlProcessTask
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXArticle
import com.allalin.pageslibrary.models.TWXButton
import com.allalin.pageslibrary.models.TWXImageSequence
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.TWXScrollable
import com.allalin.pageslibrary.models.TWXSound
import com.allalin.pageslibrary.models.TWXState
import com.allalin.pageslibrary.models.TWXWebviewer

import java.io.File
import java.util.Locale

import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/**
 * SAX handler that builds the article model for one publication file. dimensions is consulted only
 * when the publication element has a layout attribute, and is used only if it holds exactly two
 * entries, width then height, as decimal strings. listener receives those two numbers in the given
 * order. The id counter is never reset, so ids keep growing if one instance parses more than one
 * document.
 */
@Suppress("UNCHECKED_CAST")
class TWXPublicationXmlHandler(
        private val dimensions: Array<String>,
        private val articleFile: File,
        private val listener: TWXArticleXmlProcessTask.TWXArticleXmlProcessTaskListener)
    : DefaultHandler() {
    companion object {
        /**
         * Tolerance, in the units of page heights, by which a page must exceed the reference
         * height before isLongPage reports it as long.
         */
        private const val LONGPAGE_DETECTION_MARGIN = 2
    }

    /**
     * Publication-wide settings filled from the publication element's attributes. The orientation
     * checks in endElement may mark it invalid when an article closes. Callers read it after
     * parsing.
     */
    val publicationSettings = TWXPublication()
    /**
     * Text collector for simple text elements. Each such start tag replaces it with a fresh
     * buffer, so text from earlier elements does not leak in.
     */
    private var buff: StringBuffer? = null
    /**
     * Article currently being filled. It is created at the article start tag and replaced with an
     * empty one at the end tag, so after the first article there is always a non-null target.
     */
    private var article: TWXArticle? = null
    /**
     * Finished articles that passed their own validity check, in document order. It is cleared
     * when a publication element starts.
     */
    private val articles: ArrayList<TWXArticle> = arrayListOf()
    /**
     * Selects which page field receives items: false targets landpage, true targets portpage.
     * Start tags set it to match their section, but the landscape and portrait end tags set the
     * opposite value. After a landscape section closes, the target is portrait until another
     * landscape or portrait tag flips it.
     */
    private var addToPortrait: Boolean = false
    /**
     * Valid pages collected for the current article's landscape and portrait sections. They are
     * replaced with new lists when an article ends, so the stored article keeps its own lists.
     */
    private var landpages: ArrayList<TWXPage> = arrayListOf()
    private var portpages: ArrayList<TWXPage> = arrayListOf()
    /**
     * Page currently being filled in each orientation. Both start as zero-sized placeholders, so
     * getLandOrPortrait always returns a page, even for items that appear before any page element.
     */
    private var landpage: TWXPage = TWXPage("", 0.0, 0.0, 0.0, 0.0)
    private var portpage: TWXPage = TWXPage("", 0.0, 0.0, 0.0, 0.0)
    /**
     * Each of these nullable container lists is created by its container start tag and read by the
     * matching end tag. The item parse methods add to them with !!, so an item outside its
     * container throws and the error is logged.
     */
    private var buttonsPagelinks: ArrayList<TWXButton>? = null
    private var buttonsWeboverlays: ArrayList<TWXButton>? = null
    /**
     * Most recently built button from any pagelink, weboverlay, weblink, action or button element.
     * It is never set back to null in this class. parseAction therefore sizes later actions from
     * it, and action elements inside a button element attach to it.
     */
    private var button: TWXButton? = null
    private var buttonsWeblinks: ArrayList<TWXButton>? = null
    private var scrollables: ArrayList<TWXScrollable>? = null
    private var scrollable: TWXScrollable? = null
    private var buttonsActions: ArrayList<TWXButton>? = null
    private var sequences: ArrayList<TWXImageSequence>? = null
    private var movies: ArrayList<TWXMovie> = arrayListOf()
    private var buttons: ArrayList<TWXButton>? = null
    private var multistates: ArrayList<TWXMultistate> = arrayListOf()
    /**
     * Starts as a zero-sized placeholder, so parseState can read bounds and set the fullscreen
     * flag even when a state appears before any multistate element.
     */
    private var multistate: TWXMultistate? = TWXMultistate("", 0.0, 0.0, 0.0, 0.0)
    private var state: TWXState? = null
    /**
     * States of the multistate being parsed. parseMultistate starts a new list, so each multistate
     * or slideshow gets its own.
     */
    private var states: ArrayList<TWXState> = arrayListOf()
    private var sounds: ArrayList<TWXSound> = arrayListOf()
    private var sound: TWXSound? = null
    private var webviewers: ArrayList<TWXWebviewer>? = null
    /**
     * Counter behind getId, shared by every generated item and never reset, so ids are unique
     * within one handler instance.
     */
    private var id: Int = 0
    /**
     * True between the start and end tag of a text element; characters appends only while it is
     * set.
     */
    private var buffering: Boolean = false
    /**
     * Nesting flags. parsingButtons sends actions to the current button, while parsingState and
     * parsingScrollable redirect container lists in endElement. When both of the latter are set,
     * the state wins over the scrollable.
     */
    private var parsingButtons: Boolean = false
    private var parsingScrollable: Boolean = false
    private var parsingState: Boolean = false
    /**
     * Text of the last title element. It becomes the title of the first page of each orientation
     * section that closes afterwards.
     */
    private var mTitle: String? = null
    /**
     * Decides whether the state closing in endElement joins states. parseState first sets it to
     * true, then to the state's own validity once its attributes are read.
     */
    private var addStateToStates: Boolean = false
    /**
     * Screen size in landscape terms, with width as the larger side. parsePublication resets it to
     * 1024 by 768, and parsePage uses it as the reference for long page detection.
     */
    private var width = 0
    private var height = 0

    /**
     * SAX may deliver one element's text in several chunks, so chunks are appended rather than
     * assigned. The buffer must exist whenever buffering is true, which the text start tags ensure
     * by creating it first.
     */
    override fun characters(ch: CharArray, start: Int, length: Int) {
        if (buffering) buff!!.append(ch, start, length)
    }
    /**
     * Pre-increments, so the first id is "1", the second "2", and so on.
     */
    private fun getId(): String {
        this.id++
        return id.toString()
    }
    /**
     * Closes the element matched by localName, ignoring case, and attaches what was gathered since
     * its start tag. There is no catch here, so an exception from a !! on a container that never
     * started reaches the caller of the SAX parser.
     */
    override fun endElement(uri: String, localName: String, name: String) {
        if (localName.equals("publication", ignoreCase = true)) {

        } else if (localName.equals("article", ignoreCase = true)) {
            // For a publication declaring both orientations, this else-if chain records only the
            // first problem per article: no orientation, missing landscape, missing portrait, then
            // unequal page counts. Each failing article overwrites validationError, so after
            // parsing it describes the last failing article. Parsing continues either way.
            if (publicationSettings.bothOrientations == "both" && (!article!!.hasLandscapePages() && !article!!.hasPortraitPages())) {
                publicationSettings.isValidPublication = false
                publicationSettings.validationError = "Publication is dual orientation, article \"${article!!.getName()}\" is has no orientations"
            } else if (publicationSettings.bothOrientations == "both" && !article!!.hasLandscapePages()) {
                publicationSettings.isValidPublication = false
                publicationSettings.validationError = "Publication is dual orientation, article \"${article!!.getName()}\" is missing the landscape orientation"
            } else if (publicationSettings.bothOrientations == "both" && !article!!.hasPortraitPages()) {
                publicationSettings.isValidPublication = false
                publicationSettings.validationError = "Publication is dual orientation, article \"${article!!.getName()}\" is missing the portrait orientation"
            } else if (publicationSettings.bothOrientations == "both" && (article!!.portraitPages!!.size != article!!.landscapePages!!.size)) {
                publicationSettings.isValidPublication = false
                publicationSettings.validationError = "Publication is dual orientation, article \"${article!!.getName()}\" is having a different page count for both orientations"
            }

            // Single-orientation publications only require their own orientation. Pages in the
            // other orientation are accepted without a check.
            if (publicationSettings.bothOrientations == "landscape" && !article!!.hasLandscapePages()) {
                publicationSettings.isValidPublication = false
                publicationSettings.validationError = "Publication is landscape only, article \"${article!!.getName()}\" is missing the landscape orientation"
            }

            if (publicationSettings.bothOrientations == "portrait" && !article!!.hasPortraitPages()) {
                publicationSettings.isValidPublication = false
                publicationSettings.validationError = "Publication is portrait only, article \"${article!!.getName()}\" is missing the portrait orientation"
            }

            // Whether the article is kept depends only on its own validity, not on the publication
            // validity set above. A publication can be marked invalid while its articles are still
            // collected.
            if (article!!.isValid) {
                articles.add(article!!)
            }
            // A fresh article and fresh page lists keep the next article from sharing lists with
            // the one just stored.
            article = TWXArticle()
            landpages = arrayListOf()
            portpages = arrayListOf()
        } else if (localName.equals("name", ignoreCase = true)) {
            buffering = false
            // Every name element ending here, at any depth, renames the current article.
            article!!.setName(buff.toString())
        } else if (localName.equals("landscape", ignoreCase = true)) {
            addToPortrait = true
            // An empty section leaves the article's landscape pages unchanged. Otherwise the
            // latest title is put on the first page before the list is handed over.
            if (!landpages.isEmpty()) {
                landpages[0].title = mTitle
                article!!.landscapePages = landpages
            }
        } else if (localName.equals("portrait", ignoreCase = true)) {
            addToPortrait = false
            // Same rule for the portrait section: it is skipped when empty, and the first page
            // gets the latest title.
            if (!portpages.isEmpty()) {
                portpages[0].title = mTitle
                article!!.portraitPages = portpages
            }
        } else if (localName.equals("title", ignoreCase = true)) {
            buffering = false
            mTitle = buff.toString()
        } else if (localName.equals("tagline", ignoreCase = true)) {
            buffering = false
            buff.toString()
        } else if (localName.equals("articleURL", ignoreCase = true)) {
            buffering = false
            buff.toString()
        } else if (localName.equals("page", ignoreCase = true)) {
            // A page joins the list of the orientation currently targeted, and only if it reports
            // itself valid. The object stays in landpage or portpage until the next page start
            // replaces it.
            if (!addToPortrait) {
                if (landpage.isValid()) {
                    landpages.add(landpage)
                }
            } else {
                if (portpage.isValid()) {
                    portpages.add(portpage)
                }
            }
        } else if (localName.equals("full", ignoreCase = true)) {
            buffering = false
            // The full element's text always goes to the page in the targeted orientation, never
            // to a state or scrollable.
            getLandOrPortrait(addToPortrait).full = buff.toString()
        } else if (localName.equals("pagelinks", ignoreCase = true)) {
            // Routing rule shared by the container end tags below: inside a state the list goes to
            // that state, else inside a scrollable to that scrollable, else to the page in the
            // targeted orientation.
            if (parsingState) {
                state!!.addButtons(buttonsPagelinks)
            } else if (parsingScrollable) {
                scrollable!!.addButtons(buttonsPagelinks)
            } else {
                getLandOrPortrait(addToPortrait).addButtons(buttonsPagelinks)
            }
        } else if (localName.equals("weboverlays", ignoreCase = true)) {
            if (parsingState) {
                state!!.addButtons(buttonsWeboverlays)
            } else if (parsingScrollable) {
                scrollable!!.addButtons(buttonsWeboverlays)
            } else {
                getLandOrPortrait(addToPortrait).addButtons(buttonsWeboverlays)
            }
        } else if (localName.equals("movies", ignoreCase = true)) {
            if (parsingState) {
                state!!.movies = movies
            } else if (parsingScrollable) {
                scrollable!!.movies = movies
            } else {
                getLandOrPortrait(addToPortrait).movies = movies
            }
        } else if (localName.equals("movie", ignoreCase = true)) {
        } else if (localName.equals("multistates", ignoreCase = true)) {
            // An empty multistates container does not overwrite the page's list. The slideshows
            // end tag below assigns its list even when it is empty.
            if (multistates.size > 0) {
                getLandOrPortrait(addToPortrait).multistates = multistates
            }
        } else if (localName.equals("multistate", ignoreCase = true)) {
            // A multistate is kept only if it is valid and has at least one state. The states list
            // started by parseMultistate is attached here.
            if (multistate!!.isValid() && states.size > 0) {
                multistate!!.states = states
                multistates.add(multistate!!)
            }
        } else if (localName.equals("state", ignoreCase = true)) {
            if (addStateToStates) {
                states.add(state!!)
            }
            // parsingState is cleared even when the state was rejected, so later containers route
            // to the scrollable or page again.
            parsingState = false
        } else if (localName.equals("weblinks", ignoreCase = true)) {
            if (parsingState) {
                state!!.addButtons(buttonsWeblinks)
            } else if (parsingScrollable) {
                scrollable!!.addButtons(buttonsWeblinks)
            } else {
                getLandOrPortrait(addToPortrait).addButtons(buttonsWeblinks)
            }
        } else if (localName.equals("webviewers", ignoreCase = true)) {
            if (parsingState) {
                state!!.webviewers = webviewers!!
            } else if (parsingScrollable) {
                scrollable!!.webviewers = webviewers!!
            } else {
                getLandOrPortrait(addToPortrait).webviewers = webviewers!!
            }
        } else if (localName.equals("scrollables", ignoreCase = true)) {
            // Scrollables always attach to the page; a scrollables container is never routed into
            // a state.
            getLandOrPortrait(addToPortrait).scrollables = scrollables!!
        } else if (localName.equals("scrollable", ignoreCase = true)) {
            // Clearing the flag sends later containers back to the page. The scrollable itself was
            // already added to scrollables in parseScrollables.
            parsingScrollable = false
        } else if (localName.equals("slideshows", ignoreCase = true)) {
            // Slideshows reuse the multistates list, so a page with both containers keeps
            // whichever closed last.
            getLandOrPortrait(addToPortrait).multistates = multistates
        } else if (localName.equals("slideshow", ignoreCase = true)) {
            if (multistate!!.isValid() && states.size > 0) {
                multistate!!.states = states
                multistates.add(multistate!!)
            }
        } else if (localName.equals("actions", ignoreCase = true)) {
            if (parsingState) {
                state!!.addButtons(buttonsActions)
            } else if (parsingScrollable) {
                scrollable!!.addButtons(buttonsActions)
            } else {
                getLandOrPortrait(addToPortrait).addButtons(buttonsActions)
            }
        } else if (localName.equals("sounds", ignoreCase = true)) {
            if (parsingState) {
                state!!.sounds = sounds
            } else if (parsingScrollable) {
                scrollable!!.sounds = sounds
            } else {
                getLandOrPortrait(addToPortrait).sounds = sounds
            }
        } else if (localName.equals("imagesequences", ignoreCase = true)) {
            getLandOrPortrait(addToPortrait).imagessequences = sequences!!

        } else if (localName.equals("button", ignoreCase = true)) {
            // Ends action capture for the button, so later action elements build their own buttons
            // in parseAction.
            parsingButtons = false
        } else if (localName.equals("buttons", ignoreCase = true)) {
            if (parsingState) {
                state!!.addButtons(buttons)

            } else if (parsingScrollable) {
                scrollable!!.addButtons(buttons)
            } else {
                getLandOrPortrait(addToPortrait).addButtons(buttons)
            }
        }
    }

    /**
     * Opens the element matched by localName, ignoring case. Container tags start a new empty
     * list, item tags are parsed from their attributes, and text tags start buffering. Any
     * exception is logged and swallowed, so one bad element is skipped and the parse goes on.
     */
    override fun startElement(uri: String, localName: String, name: String, atts: Attributes) {
        try {
            if (localName.equals("publication", ignoreCase = true)) {
                // Clearing here gives each publication element a fresh article list.
                // publicationSettings changes only where parsePublication assigns it.
                articles.clear()
                parsePublication(atts)
            } else if (localName.equals("article", ignoreCase = true)) {
                article = TWXArticle()
                parseArticle(atts)
            } else if (localName.equals("name", ignoreCase = true)) {
                buff = StringBuffer()
                buffering = true
            } else if (localName.equals("landscape", ignoreCase = true)) {
                // The landscape and portrait start tags set the target orientation for the pages
                // and items that follow; addToPortrait describes how the end tags change it.
                addToPortrait = false
            } else if (localName.equals("portrait", ignoreCase = true)) {
                addToPortrait = true
            } else if (localName.equals("title", ignoreCase = true)) {
                buff = StringBuffer()
                buffering = true
            } else if (localName.equals("tagline", ignoreCase = true)) {
                buff = StringBuffer()
                buffering = true
            } else if (localName.equals("articleURL", ignoreCase = true)) {
                buff = StringBuffer()
                buffering = true
            } else if (localName.equals("pages", ignoreCase = true)) {
                // The count attribute is optional and must be a decimal integer. A non-numeric
                // value throws, and the page count keeps its previous value.
                if (atts.getValue("count") != null) {
                    article!!.pagescount = Integer.parseInt(atts.getValue("count"))
                }
            } else if (localName.equals("page", ignoreCase = true)) {
                parsePage(atts)
            } else if (localName.equals("thumb", ignoreCase = true)) {
                buff = StringBuffer()
                buffering = true
            } else if (localName.equals("full", ignoreCase = true)) {
                buff = StringBuffer()
                buffering = true
            } else if (localName.equals("pagelinks", ignoreCase = true)) {
                buttonsPagelinks = arrayListOf()
            } else if (localName.equals("pagelink", ignoreCase = true)) {
                parsePagelinks(atts)
            } else if (localName.equals("weboverlays", ignoreCase = true)) {
                buttonsWeboverlays = arrayListOf()
            } else if (localName.equals("weboverlay", ignoreCase = true)) {
                parseWeboverlay(atts)
            } else if (localName.equals("movies", ignoreCase = true)) {
                movies = arrayListOf()
            } else if (localName.equals("movie", ignoreCase = true)) {
                parseMovies(atts)
            } else if (localName.equals("multistates", ignoreCase = true)) {
                multistates = arrayListOf()
            } else if (localName.equals("multistate", ignoreCase = true)) {
                parseMultistate(atts)
            } else if (localName.equals("state", ignoreCase = true)) {
                parseState(atts)
            } else if (localName.equals("weblinks", ignoreCase = true)) {
                buttonsWeblinks = arrayListOf()
            } else if (localName.equals("weblink", ignoreCase = true)) {
                parseWeblinks(atts)
            } else if (localName.equals("webviewers", ignoreCase = true)) {
                webviewers = arrayListOf()
            } else if (localName.equals("webviewer", ignoreCase = true)) {
                parseWebviewers(atts)
            } else if (localName.equals("scrollables", ignoreCase = true)) {
                scrollables = arrayListOf()
            } else if (localName.equals("scrollable", ignoreCase = true)) {
                parseScrollables(atts)
            } else if (localName.equals("slideshows", ignoreCase = true)) {
                // Slideshows share the multistates list and parseMultistate with multistates, so
                // both containers produce the same model.
                multistates = arrayListOf()
            } else if (localName.equals("slideshow", ignoreCase = true)) {
                parseMultistate(atts)
            } else if (localName.equals("actions", ignoreCase = true)) {
                buttonsActions = arrayListOf()
            } else if (localName.equals("action", ignoreCase = true)) {
                parseAction(atts)
            } else if (localName.equals("sounds", ignoreCase = true)) {
                sounds = arrayListOf()
            } else if (localName.equals("sound", ignoreCase = true)) {
                parseSound(atts)
            } else if (localName.equals("imagesequences", ignoreCase = true)) {
                sequences = arrayListOf()
            } else if (localName.equals("imagesequence", ignoreCase = true)) {
                parseImageSequence(atts)
            } else if (localName.equals("buttons", ignoreCase = true)) {
                buttons = arrayListOf()
            } else if (localName.equals("button", ignoreCase = true)) {
                parseButtons(atts)
            }
        } catch (e: Exception) {
            TWXLogger.error("$e")
        }
    }

    /**
     * Getter for the articles
     *
     * @return Returns the articles
     */
    fun getArticle(): ArrayList<TWXArticle> {
        // Returns the live list, not a copy; a later publication start in the same handler clears
        // it.
        return articles
    }

    /**
     * Only the background music attribute is read here; the article name arrives later as element
     * text.
     */
    private fun parseArticle(a: Attributes) {
        if (a.getValue("backgroundMusicPlaylist") != null) {
            article!!.backgroundMusicPlaylist = a.getValue("backgroundMusicPlaylist")
        }
    }
    /**
     * Reads the publication attributes in any order. The screen size falls back to 1024 by 768. It
     * changes only when a layout attribute is present, whatever its value; then the dimensions
     * array decides both the size and the layout type.
     */
    private fun parsePublication(a: Attributes) {
        width = 1024
        height = 768
        for (i in 0 until a.length) {
            val name = a.getLocalName(i)
            if (name.equals("orientations", ignoreCase = true)) {
                publicationSettings.bothOrientations = a.getValue(i)
            }
            if (name.equals("number", ignoreCase = true)) {
                publicationSettings.number = a.getValue(i)
            }
            if (name.equals("name", ignoreCase = true)) {
                publicationSettings.name = a.getValue(i)
            }
            if (name.equals("horizontalOnly", ignoreCase = true)) {
                publicationSettings.isHorizontalOnly = parseBoolean(a.getValue(i))
            }
            // These two lines run once per attribute, so they mark the publication valid whenever
            // it has at least one attribute. The per-article checks in endElement can turn it
            // invalid later.
            publicationSettings.isValidPublication = true
            publicationSettings.validationError = ""

            if (name.equals("showStatusBar", ignoreCase = true)) {
                publicationSettings.isShowStatusBar = parseBoolean(a.getValue(i))
            }
            if (name.equals("scrubber", ignoreCase = true)) {
                publicationSettings.isScrubber = parseBoolean(a.getValue(i))
            }
            if (name.equals("scrollEnabled", ignoreCase = true)) {
                publicationSettings.isScrollEnabled = parseBoolean(a.getValue(i))
            }
            if (name.equals("layout", ignoreCase = true)) {
                var w: String
                var h: String
                // dimensions must hold exactly two entries. Any other size falls back to 1024 by
                // 768, which lands in the final TABLET_IPAD branch.
                if (dimensions.size == 2) {
                    w = dimensions[0]
                    h = dimensions[1]
                } else {
                    w = "1024"
                    h = "768"
                }

                // Matching compares exact strings in width-then-height order. For example, "320"
                // and "568" does not match PHONE_S and falls through to TABLET_IPAD, while the
                // size below is still normalized to 568 by 320.
                if (w == "568" && h == "320") {
                    publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.PHONE_S
                } else if (w == "667" && h == "375") {
                    publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.PHONE_M
                } else if (w == "736" && h == "414") {
                    publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.PHONE_L
                } else if (w == "1024" && h == "600") {
                    publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.TABLET_ANDROID7
                } else if (w == "1280" && h == "800") {
                    publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.TABLET_ANDROID10
                } else {
                    publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.TABLET_IPAD
                }
                // The listener receives the raw pair in the given order, before normalization. A
                // non-numeric entry throws here and is logged by startElement, leaving width and
                // height at 1024 by 768.
                listener.setDimensions(w.toInt(), h.toInt())

                // Stores the larger value as width: dimensions 800 and 1280 give width 1280 and
                // height 800.
                if (w.toInt() > h.toInt()) {
                    width = w.toInt()
                    height = h.toInt()
                } else {
                    width = h.toInt()
                    height = w.toInt()
                }
            }

            if (name.equals("version", ignoreCase = true)) {
                publicationSettings.version = a.getValue(i)
            }
            if (name.equals("readingStyle", ignoreCase = true)) {
                publicationSettings.readingStyle = a.getValue(i)
            }
        }
    }
    /**
     * Builds a page whose bounds are 0 to its height and 0 to its width, in the same top, bottom,
     * left, right order calcItem uses. It gets a fresh id and the number attribute. It is flagged
     * long when taller than the reference: landscape pages use the landscape height minus the
     * layout correction, portrait pages the landscape width.
     */
    private fun parsePage(a: Attributes) {
        try {
            if (!addToPortrait) {
                val xPos = width(a)
                val yPos = height(a)
                landpage = TWXPage(getId(), 0.0, yPos, 0.0, xPos.toDouble())
                landpage.setNumber(a.getValue("number"))
                // Example: with width 1280, height 800 and a layout that is neither a phone nor
                // 2560x1600, the correction is 48. A landscape page is then long when its height
                // exceeds 752 + 2 = 754.
                landpage.isLongPage = isLongPage(landpage.height, height - getXmlCorrection(width, height))
            } else {
                val xPos = width(a)
                val yPos = height(a)
                portpage = TWXPage(getId(), 0.0, yPos, 0.0, xPos.toDouble())
                portpage.setNumber(a.getValue("number"))
                // Portrait pages get no correction. With width 1280, a portrait page is long when
                // its height exceeds 1282.
                portpage.isLongPage = isLongPage(portpage.height, width)
            }
        } catch (e: Exception) {
            TWXLogger.error("Error parsing a page ", e)
        }
    }
    /**
     * Returns the amount subtracted from the landscape screen height before long page detection: 0
     * for phone layouts and for a 1024-wide screen of height 768 or 748, 96 for the layout type
     * named 2560x1600, and 48 otherwise. It requires publicationXml to be set, which in this class
     * only the layout branch of parsePublication does.
     */
    private fun getXmlCorrection(width: Int, height: Int): Int {
        val publicationXmlType = TWXPublicationUtil.getPublicationXmlType(publicationSettings.publicationXml!!)
        val isPhone = TWXPublicationUtil.getPublicationXmlType(publicationSettings.publicationXml!!).isPhone

        val correction: Int
        val isiPadSizeXml = isiPadXml(width, height)

        if (isPhone || isiPadSizeXml) {
            correction = 0
        } else if (publicationXmlType.name.equals("2560x1600", ignoreCase = true)) {
            correction = 96
        } else {
            correction = 48
        }
        return correction
    }

    /**
     * The comparison is strictly greater than the reference plus the margin: with reference 752, a
     * height of 754 is not long, but 754.5 is.
     */
    private fun isLongPage(actualPageHeight: Double, defaultPageHeight: Int): Boolean {
        return actualPageHeight > defaultPageHeight + LONGPAGE_DETECTION_MARGIN
    }
    /**
     * Builds any model type whose constructor takes an id string and four doubles. It passes the
     * next id, then top = y, bottom = y + height, left = x and right = x + width, all after
     * getEffectiveDimension. With effective x 10, y 20, width 100 and height 50, the call is (id,
     * 20.0, 70.0, 10.0, 110.0). A missing coordinate throws, and several callers use that to fall
     * back to other bounds.
     */
    private fun calcItem(clazz: Class<*>, a: Attributes): Any {
        var x = x(a)
        var y = y(a)

        val width = width(a)
        var height = height(a)

        var dimensions = arrayOf(x, y, width, height)

        return clazz.getConstructor(
                String::class.java, Double::class.java,
                Double::class.java, Double::class.java,
                Double::class.java)
                .newInstance(getId(), dimensions[1], dimensions[1] + dimensions[3],
                        dimensions[0], dimensions[0] + dimensions[2])
    }
    /**
     * A page link becomes a button carrying one pagelink action with the same id and bounds; the
     * page and article attributes name the target. The action is attached before the validity
     * check, and only valid buttons join buttonsPagelinks.
     */
    private fun parsePagelinks(a: Attributes) {
        try {
            button = calcItem(TWXButton::class.java, a) as TWXButton
            val action = TWXAction(button!!.id, button!!.top,
                    button!!.bottom,
                    button!!.left,
                    button!!.right)
            action.actionWidget = "pagelink"
            for (i in 0 until a.length) {
                // Attribute names are lowercased with the English locale, so the comparison does
                // not depend on the device locale.
                val tag = a.getLocalName(i).lowercase(Locale.ENGLISH)

                if (tag == "page") {
                    action.page = a.getValue(i)
                }
                if (tag == "article") {
                    action.article = a.getValue(i)
                }
            }
            button!!.addAction(action)
            if (button!!.isValid) {
                buttonsPagelinks!!.add(button!!)
            }
        } catch (e: Exception) {
            TWXLogger.error("Error parsing a pagelink ", e)
        }

    }
    /**
     * Follows the same pattern as parsePagelinks, with a weboverlay action. Popup position and
     * size go through getEffectiveDimension like item bounds, and flags follow the yes rule of
     * parseBoolean.
     */
    private fun parseWeboverlay(a: Attributes) {
        try {
            button = calcItem(TWXButton::class.java, a) as TWXButton
            val action = TWXAction(button!!.id, button!!.top,
                    button!!.bottom,
                    button!!.left,
                    button!!.right)
            action.actionWidget = "weboverlay"
            for (i in 0 until a.length) {
                val tag = a.getLocalName(i).lowercase(Locale.ENGLISH)
                val popupX: String
                val popupY: String
                val popupW: String
                val popupH: String

                if (tag == "url")
                    action.url = parseUrl(a.getValue("url"))
                if (tag == "xpopup") {
                    popupX = a.getValue(i)
                    action.popupX = TWXPublicationUtil.getEffectiveDimension(java.lang.Double.parseDouble(popupX))
                }
                if (tag == "ypopup") {
                    popupY = a.getValue(i)
                    action.popupY = TWXPublicationUtil.getEffectiveDimension(java.lang.Double.parseDouble(popupY))
                }
                if (tag == "wpopup") {
                    popupW = a.getValue(i)
                    action.popupW = TWXPublicationUtil.getEffectiveDimension(java.lang.Double.parseDouble(popupW))
                }
                if (tag == "hpopup") {
                    popupH = a.getValue(i)
                    action.popupH = TWXPublicationUtil.getEffectiveDimension(java.lang.Double.parseDouble(popupH))
                }
                // The literals are lowercased to match the lowercased tag, so the mixed-case
                // spelling here matches any case in the XML.
                if (tag == "userInteractionAllowed".lowercase(Locale.ENGLISH))
                    action.isUserInteractionAllowed = parseBoolean(a.getValue(i))
                if (tag == "scaleToFit".lowercase(Locale.ENGLISH))
                    action.isScaleToFit = parseBoolean(a.getValue(i))
                if (tag == "showScrollbars".lowercase(Locale.ENGLISH))
                    action.isShowScrollbars = parseBoolean(a.getValue(i))
                if (tag == "showLoadingIndicator".lowercase(Locale.ENGLISH))
                    action.isShowLoadingIndicator = parseBoolean(a.getValue(i))
                if (tag == "backgroundColor".lowercase(Locale.ENGLISH))
                    action.backgroundColor = a.getValue(i)
                if (tag == "backgroundOpacity".lowercase(Locale.ENGLISH))
                    action.backgroundOpacity = a.getValue(i).toDouble()
                if (tag == "analyticsName".lowercase(Locale.ENGLISH))
                    action.analyticsName = a.getValue(i)
            }
            button!!.addAction(action)
            if (button!!.isValid) {
                buttonsWeboverlays!!.add(button!!)
            }
        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a weboverlay element ", e)
        }

    }
    /**
     * The movie attribute holds the media url, and id replaces the generated id only when present.
     * A non-numeric delay throws inside the try, so the whole movie is dropped.
     */
    private fun parseMovies(a: Attributes) {
        try {
            val movie = calcItem(TWXMovie::class.java, a) as TWXMovie

            for (i in 0 until a.length) {
                val tag = a.getLocalName(i).lowercase(Locale.ENGLISH)

                if (tag.equals("id", ignoreCase = true)) {
                    movie.id = a.getValue(i)
                }
                if (tag.equals("movie", ignoreCase = true)) {
                    movie.url = a.getValue(i)
                }
                if (tag.equals("auto", ignoreCase = true)) {
                    movie.isAutoplay = parseBoolean(a.getValue(i))
                }
                if (tag.equals("controls", ignoreCase = true)) {
                    movie.isShowControls = parseBoolean(a.getValue(i))
                }
                if (tag.equals("loop", ignoreCase = true)) {
                    movie.isLoop = parseBoolean(a.getValue(i))
                }
                if (tag.equals("delay", ignoreCase = true)) {
                    movie.delay = java.lang.Float.parseFloat(a.getValue(i))
                }
                if (tag.equals("fullScreen".lowercase(Locale.ENGLISH), ignoreCase = true)) {
                    movie.isPlayFullscreen = parseBoolean(a.getValue(i))
                }
                if (tag.equals("returnToPosterFrame".lowercase(Locale.ENGLISH), ignoreCase = true)) {
                    movie.isReturnToPosterFrame = parseBoolean(a.getValue(i))
                }
                if (tag.equals("analyticsName".lowercase(Locale.ENGLISH), ignoreCase = true)) {
                    movie.analyticsName = a.getValue(i)
                }
            }
            if (movie.isValid()) {
                movies.add(movie)
            }
        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a movie element ", e)
        }
    }
    /**
     * Starts a new states list before anything can fail, so even a multistate whose attributes
     * throw does not inherit the previous one's states. The id attribute replaces the generated
     * id.
     */
    private fun parseMultistate(a: Attributes) {
        states = arrayListOf()
        try {
            multistate = calcItem(TWXMultistate::class.java, a) as TWXMultistate
            multistate!!.id = a.getValue("id")
            for (i in 0 until a.length) {
                val tag = a.getLocalName(i).lowercase(Locale.ENGLISH)

                if (tag == "showscrollviewindicator".lowercase(Locale.ENGLISH))
                    multistate!!.isShowScrollViewIndicator = parseBoolean(a.getValue(i))
                if (tag == "scrollviewindicatoropacity".lowercase(Locale.ENGLISH))
                    multistate!!.scrollViewIndicatorOpacity = a.getValue(i).toDouble()
                if (tag == "scrollViewIndicatorActiveColor".lowercase(Locale.ENGLISH))
                    multistate!!.scrollViewIndicatorActiveColor = a.getValue(i)
                if (tag == "scrollViewIndicatorInactiveColor".lowercase(Locale.ENGLISH))
                    multistate!!.scrollViewIndicatorInactiveColor = a.getValue(i)
                if (tag == "scrollViewIndicatorBackgroundColor".lowercase(Locale.ENGLISH))
                    multistate!!.scrollViewIndicatorBackgroundColor = a.getValue(i)
                if (tag == "userInteractionAllowed".lowercase(Locale.ENGLISH))
                    multistate!!.isUserInteractionAllowed = parseBoolean(a.getValue(i))
                if (tag == "showScrollBars".lowercase(Locale.ENGLISH))
                    multistate!!.isShowScrollBars = parseBoolean(a.getValue(i))
                if (tag == "initialSlide".lowercase(Locale.ENGLISH))
                    multistate!!.initialSlide = a.getValue(i)
                if (tag == "transitionStyle".lowercase(Locale.ENGLISH))
                    multistate!!.transitionStyle = a.getValue(i)
                if (tag == "autoPlay".lowercase(Locale.ENGLISH))
                    multistate!!.isAutoPlay = parseBoolean(a.getValue(i))
                if (tag == "delay".lowercase(Locale.ENGLISH)) {
                    multistate!!.setDelay(java.lang.Double.parseDouble(a.getValue(i)))
                }
                if (tag == "interval".lowercase(Locale.ENGLISH)) {
                    multistate!!.setInterval(java.lang.Double.parseDouble(a.getValue(i)))
                }
                if (tag == "tapPlayPause".lowercase(Locale.ENGLISH))
                    multistate!!.isTapPlayPause = parseBoolean(a.getValue(i))
                if (tag == "loop".lowercase(Locale.ENGLISH)) {
                    multistate!!.isLoop = parseBoolean(a.getValue(i))
                }
                if (tag == "analyticsName".lowercase(Locale.ENGLISH)) {
                    multistate!!.analyticsName = a.getValue(i)
                }
                if (tag == "transitionDuration".lowercase(Locale.ENGLISH)) {
                    // parseDoubleAttribute reads transitionDuration by name and gives 1000.0 when
                    // it is missing or empty.
                    multistate!!.transitionDuration = parseDoubleAttribute(a)
                }
                if (tag == "allowFullScreen".lowercase(Locale.ENGLISH)) {
                    multistate!!.isShowFullscreen = parseBoolean(a.getValue(i))
                }
                if (tag.equals("fullScreenBackgroundColor", ignoreCase = true)) {
                    multistate!!.fullScreenBackgroundColor = a.getValue(i)
                }
            }
        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a multistate element ", e)
        }

    }
    /**
     * A state without its own coordinates takes the bounds of the current multistate, or zero
     * bounds if there is none, so calcItem throwing is an expected path here. Setting parsingState
     * then sends the following containers to this state until its end tag.
     */
    private fun parseState(a: Attributes) {
        try {
            state = calcItem(TWXState::class.java, a) as TWXState
        } catch (f: Exception) {
            if (multistate != null) {
                state = TWXState(getId(), multistate!!.top, multistate!!.bottom, multistate!!.left, multistate!!.right)
            } else {
                state = TWXState(getId(), 0.0, 0.0, 0.0, 0.0)
            }
        }

        addStateToStates = true
        parsingState = true
        try {
            for (i in 0 until a.length) {
                val tag = a.getLocalName(i).lowercase(Locale.ENGLISH)
                if (tag == "file") {
                    // File and full names pass through getQualifiedFilename with the current
                    // layout type before they are stored.
                    state!!.setFile(TWXPublicationUtil.getQualifiedFilename(a.getValue(i),
                            publicationSettings.publicationXml))
                }
                if (tag == "full") {
                    state!!.full = TWXPublicationUtil.getQualifiedFilename(a.getValue(i),
                            publicationSettings.publicationXml)
                }
                if (tag == "name") {
                    state!!.name = a.getValue(i)
                }
                if (tag == "scale") {
                    state!!.scale = java.lang.Double.parseDouble(a.getValue(i))
                }
            }
            // Every state overwrites the enclosing multistate's fullscreen flag from its own full
            // value. The last state parsed decides it, replacing any allowFullScreen value read in
            // parseMultistate.
            multistate!!.isShowFullscreen = state!!.full != ""
            // An exception in the attribute loop skips this line and leaves addStateToStates true,
            // so the state is still added when it ends.
            addStateToStates = state!!.isValid
        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a State element", e)
        }
    }
    private fun parseWeblinks(a: Attributes) {
        try {
            button = calcItem(TWXButton::class.java, a) as TWXButton
            val action = TWXAction(button!!.id, button!!.top,
                    button!!.bottom,
                    button!!.left,
                    button!!.right)
            action.actionWidget = "weblink"
            for (i in 0 until a.length) {
                if (a.getLocalName(i).equals("url", ignoreCase = true)) {
                    action.url = parseUrl(a.getValue(i))
                }
            }
            if (button!!.isValid) {
                buttonsWeblinks!!.add(button!!)
            }
            button!!.addAction(action)
        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a weblink element ", e)
        }

    }
    /**
     * Web viewers are plain items rather than buttons, and they join webviewers only when valid.
     */
    private fun parseWebviewers(a: Attributes) {
        try {
            val webviewer = calcItem(TWXWebviewer::class.java, a) as TWXWebviewer
            for (i in 0 until a.length) {
                val tag = a.getLocalName(i)
                if (tag.equals("url", ignoreCase = true)) {
                    webviewer.url = parseUrl(a.getValue(i))
                }
                if (tag.equals("userInteractionAllowed", ignoreCase = true)) {
                    webviewer.isUserInteractionAllowed = parseBoolean(a.getValue(i))
                }
                if (tag.equals("transparent", ignoreCase = true)) {
                    webviewer.isTransparent = parseBoolean(a.getValue(i))
                }
                if (tag.equals("scaleToFit", ignoreCase = true)) {
                    webviewer.isScaleToFit = parseBoolean(a.getValue(i))
                }
                if (tag.equals("showScrollbars", ignoreCase = true)) {
                    webviewer.isShowScrollbars = parseBoolean(a.getValue(i))
                }
                if (tag.equals("openLinksInline", ignoreCase = true)) {
                    webviewer.isOpenLinksInline = parseBoolean(a.getValue(i))
                }
                if (tag.equals("showLoadingIndicator", ignoreCase = true)) {
                    webviewer.isShowLoadingIndicator = parseBoolean(a.getValue(i))
                }
            }
            if (webviewer.isValid) {
                webviewers!!.add(webviewer)
            }
        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a webviewer element ", e)
        }

    }
    /**
     * parsingScrollable is set only after calcItem succeeds, so a scrollable without coordinates
     * does not redirect the following containers. Content offsets and size go through
     * getEffectiveDimension and are stored as floats.
     */
    private fun parseScrollables(a: Attributes) {
        try {
            scrollable = calcItem(TWXScrollable::class.java, a) as TWXScrollable

            parsingScrollable = true
            for (i in 0 until a.length) {
                val tag = a.getLocalName(i)
                if (tag.equals("file", ignoreCase = true)) {
                    scrollable!!.setFile(TWXPublicationUtil.getQualifiedFilename(a.getValue(i),
                            publicationSettings.publicationXml))
                }
                if (tag.equals("contentX", ignoreCase = true)) {
                    scrollable!!.setContentX(TWXPublicationUtil.getEffectiveDimension(java.lang.Double.parseDouble(a.getValue(i))).toFloat())
                }
                if (tag.equals("contentY", ignoreCase = true)) {
                    scrollable!!.setContentY(TWXPublicationUtil.getEffectiveDimension(java.lang.Double.parseDouble(a.getValue(i))).toFloat())
                }
                if (tag.equals("contentWidth", ignoreCase = true)) {
                    scrollable!!.setContentW(TWXPublicationUtil.getEffectiveDimension(java.lang.Double.parseDouble(a.getValue(i))).toFloat())
                }
                if (tag.equals("contentHeight", ignoreCase = true)) {
                    scrollable!!.setContentH(TWXPublicationUtil.getEffectiveDimension(java.lang.Double.parseDouble(a.getValue(i))).toFloat())
                }
                if (tag.equals("showScrollbars", ignoreCase = true)) {
                    scrollable!!.isShowScrollbars = parseBoolean(a.getValue(i))
                }
                if (tag.equals("enablePaging", ignoreCase = true)) {
                    scrollable!!.isEnablePaging = parseBoolean(a.getValue(i))
                }
                if (tag.equals("enableZooming", ignoreCase = true)) {
                    scrollable!!.isEnableZooming = parseBoolean(a.getValue(i))
                }
                if (tag == "analyticsName".lowercase(Locale.ENGLISH)) {
                    scrollable!!.analyticsName = a.getValue(i)
                }
            }
            if (scrollable!!.isValid()) {
                scrollables!!.add(scrollable!!)
            }
        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a scrollable element", e)
        }

    }
    /**
     * Builds an action and decides where it goes. Inside a button element it joins that button.
     * Otherwise it becomes the only action of a new button added to buttonsActions, sized from the
     * attributes or, when those are missing, from the action itself.
     */
    private fun parseAction(a: Attributes) {
        var action: TWXAction
        try {
            // Since button is never cleared, any earlier button, even from an earlier page,
            // supplies the bounds here. The action's own coordinates are used only before the
            // first button exists.
            if (button != null) {
                action = TWXAction(getId(), button!!.top,
                        button!!.bottom,
                        button!!.left,
                        button!!.right)
            } else {
                try {
                    action = calcItem(TWXAction::class.java, a) as TWXAction
                } catch (e: Exception) {
                    action = TWXAction(getId(), 0.0, 0.0, 0.0, 0.0)
                }

            }
            for (i in 0 until a.length) {
                var tag = a.getLocalName(i)

                if (tag.equals("action", ignoreCase = true)) {
                    action.actionWidget = a.getValue(i)
                }
                if (tag.equals("option", ignoreCase = true)) {
                    action.option = a.getValue(i)
                }
                if (tag.equals("slideshow", ignoreCase = true)) {
                    action.slideshow = a.getValue(i)
                }
                if (tag.equals("slide", ignoreCase = true)) {
                    action.slide = a.getValue(i)
                }
                if (tag.equals("movie", ignoreCase = true)) {
                    // movie and sound are parsed as numbers here. A non-numeric value throws, and
                    // the action is dropped.
                    action.movie = java.lang.Double.parseDouble(a.getValue(i))
                }
                if (tag.equals("loop", ignoreCase = true)) {
                    action.isLoop = parseBoolean(a.getValue(i))
                }
                if (tag.equals("sound", ignoreCase = true)) {
                    action.sound = java.lang.Double.parseDouble(a.getValue(i))
                }
                if (tag.equals("article", ignoreCase = true)) {
                    action.article = a.getValue(i)
                }
                if (tag.equals("page", ignoreCase = true)) {
                    action.page = a.getValue(i)
                }
                if (tag.equals("url", ignoreCase = true)) {
                    action.url = a.getValue(i)
                }
            }
            // Invalid actions are discarded without creating a button.
            if (action.isValid) {
                if (parsingButtons) {
                    button!!.addAction(action)
                } else {
                    try {
                        button = calcItem(TWXButton::class.java, a) as TWXButton
                    } catch (f: Exception) {
                        button = TWXButton(getId(), action.top, action.bottom, action.left, action.right)
                    }

                    button!!.addAction(action)
                    buttonsActions!!.add(button!!)
                }
            }
        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a action element", e)
        }

    }
    /**
     * Builds a sound and keeps it in the sound field; it is added once per url and top-left
     * corner. The id attribute replaces the generated id, and the movie attribute holds the url,
     * as it does for movies.
     */
    private fun parseSound(a: Attributes) {
        try {
            val sound = calcItem(TWXSound::class.java, a) as TWXSound
            this.sound = sound
            this.sound!!.id = a.getValue("id")
            for (i in 0 until a.length) {
                val tag = a.getLocalName(i)
                if (tag.equals("auto", ignoreCase = true)) {
                    this.sound!!.isAuto = parseBoolean(a.getValue(i))
                }
                if (tag.equals("loop", ignoreCase = true)) {
                    this.sound!!.isLoop = parseBoolean(a.getValue(i))
                }
                if (tag.equals("delay", ignoreCase = true)) {
                    this.sound!!.delay = java.lang.Float.parseFloat(a.getValue(i))
                }
                if (tag.equals("movie", ignoreCase = true)) {
                    this.sound!!.url = a.getValue(i)
                }
                if (tag == "analyticsName".lowercase(Locale.ENGLISH)) {
                    this.sound!!.analyticsName = a.getValue(i)
                }
            }
        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a sound element ", e)
        }

        // This check runs outside the try, so an exception here is logged by startElement rather
        // than by the message above.
        if (sound!!.isValid() && isUnique(sounds, sound!!)) {
            sounds.add(sound!!)
        }
    }

    /**
     * Two sounds count as the same when their urls match ignoring case and their left and top are
     * equal; size and flags are not compared. Example: a.mp3 at left 10, top 20 and A.MP3 at the
     * same point are duplicates, but the same url at top 30 is not.
     */
    private fun isUnique(sounds: ArrayList<TWXSound>, sound: TWXSound): Boolean {
        for (otherSound in sounds) {
            if (otherSound.url.equals(sound.url, ignoreCase = true)) {
                if (otherSound.left == sound.left && otherSound.top == sound.top) {
                    return false
                }
            }
        }
        return true
    }
    /**
     * Looping defaults to on and is turned off only by a loop attribute other than yes. A
     * non-numeric count, interval or delay throws and drops the sequence.
     */
    private fun parseImageSequence(a: Attributes) {
        try {
            val sequence = calcItem(TWXImageSequence::class.java, a) as TWXImageSequence
            sequence.isLoop = true


            for (i in 0 until a.length) {
                val tag = a.getLocalName(i)
                if (tag.equals("basepath", ignoreCase = true)) {
                    sequence.basepath = a.getValue(i)
                }
                if (tag.equals("format", ignoreCase = true)) {
                    sequence.format = a.getValue(i)
                }
                if (tag.equals("count", ignoreCase = true)) {
                    sequence.count = Integer.parseInt(a.getValue(i))
                }
                if (tag.equals("reverse", ignoreCase = true)) {
                    sequence.isReverse = parseBoolean(a.getValue(i))
                }
                if (tag.equals("loop", ignoreCase = true)) {
                    sequence.isLoop = parseBoolean(a.getValue(i))
                }
                if (tag == "analyticsName".lowercase(Locale.ENGLISH)) {
                    sequence.analyticsName = a.getValue(i)
                }
                if (tag.equals("allowSwiping", ignoreCase = true)) {
                    sequence.isAllowSwiping = parseBoolean(a.getValue(i))
                }
                if (tag.equals("tapPlayPause", ignoreCase = true)) {
                    sequence.isTapPlayPause = parseBoolean(a.getValue(i))
                }
                if (tag.equals("autoPlay", ignoreCase = true)) {
                    sequence.isAutoPlay = parseBoolean(a.getValue(i))
                }
                if (tag.equals("interval", ignoreCase = true)) {
                    sequence.interval = java.lang.Float.parseFloat(a.getValue(i))
                }
                if (tag.equals("delay", ignoreCase = true)) {
                    sequence.delay = java.lang.Float.parseFloat(a.getValue(i))
                }
            }
            if (sequence.isValid) {
                sequences!!.add(sequence)
            }
        } catch (e: Exception) {
            TWXLogger.error("Error when parsing a imagesequence element ", e)
        }

    }
    /**
     * Starts a button that collects the action elements nested in it until its end tag. A valid
     * button is added to buttons at once, so actions attached later still show up on the stored
     * object. If calcItem fails, parsingButtons stays unchanged and the error is logged at debug
     * level only.
     */
    private fun parseButtons(a: Attributes) {
        try {
            button = calcItem(TWXButton::class.java, a) as TWXButton

            parsingButtons = true
            for (i in 0 until a.length) {
                var tag = a.getLocalName(i)

                if (tag.equals("normal", ignoreCase = true)) {
                    button!!.normal = a.getValue(i)
                }
                if (tag.equals("click", ignoreCase = true)) {
                    button!!.click = TWXPublicationUtil.getQualifiedFilename(a.getValue(i),
                            publicationSettings.publicationXml)
                }
            }
            if (button!!.isValid) {
                buttons!!.add(button!!)
            }
        } catch (e: Exception) {
            TWXLogger.debug("Error when parsing a button element ", e)
        }

    }

    /**
     * Returns the page field chosen by the flag; it never returns a list or a state.
     */
    private fun getLandOrPortrait(addToPortrait: Boolean): TWXPage {
        return if (!addToPortrait) this.landpage else this.portpage
    }
    /**
     * Reads the named attribute and applies the yes rule. A missing attribute throws because its
     * null value is lowercased.
     */
    private fun parseBoolean(name: String, a: Attributes): Boolean {
        return a.getValue(name).lowercase(Locale.ENGLISH) == "yes"
    }
    /**
     * Only yes, in any case, gives true; YES gives true, while true, 1 and anything else give
     * false.
     */
    private fun parseBoolean(name: String): Boolean {
        return name.lowercase(Locale.ENGLISH) == "yes"
    }
    private fun parseUrl(inputUrl: String): String {
        var correctedUrl: String = inputUrl
        if (!inputUrl.startsWith("goto_") && !inputUrl.startsWith("go_to_")) {
            val uri = Uri.parse(inputUrl)
            if (uri.scheme == null) {
                correctedUrl = "http://$inputUrl"
            }
        }
        return correctedUrl
    }
    /**
     * Accepts the long or the one-letter attribute name and converts the number to its effective
     * dimension. The long name wins when it is non-empty.
     */
    private fun width(a: Attributes): Double {
        return TWXPublicationUtil.getEffectiveDimension(caseCheck("width", "w", a))
    }
    private fun height(a: Attributes): Double {
        return TWXPublicationUtil.getEffectiveDimension(caseCheck("height", "h", a))
    }
    /**
     * x and y accept the lower- or upper-case letter, with lower case taking precedence.
     */
    private fun x(a: Attributes): Double {
        return TWXPublicationUtil.getEffectiveDimension(caseCheck("x", "X", a))
    }
    private fun y(a: Attributes): Double {
        return TWXPublicationUtil.getEffectiveDimension(caseCheck("y", "Y", a))
    }
    private fun caseCheck(one: String, two: String, a: Attributes): Double {
        return if (TextUtils.isEmpty(one) && TextUtils.isEmpty(two)) {
            0.0
        } else {
            if (TextUtils.isEmpty(a.getValue(one))) {
                a.getValue(two).toDouble()
            } else {
                a.getValue(one).toDouble()
            }
        }
    }
    /**
     * Reads transitionDuration directly by name. An absent or empty value gives 1000.0, and a
     * non-numeric one throws.
     */
    private fun parseDoubleAttribute(a: Attributes): Double {
        return if (TextUtils.isEmpty(a.getValue("transitionDuration"))) {
            1000.0
        } else a.getValue("transitionDuration").toDouble()
    }

    /**
     * True for a 1024-wide screen with height 768 or 748; such layouts get no correction in
     * getXmlCorrection.
     */
    private fun isiPadXml(width: Int, height: Int): Boolean {
        return width == 1024 && (height == 768 || height == 748)
    }
}
