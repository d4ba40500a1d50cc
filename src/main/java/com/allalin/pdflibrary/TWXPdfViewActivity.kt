/*
 * Hosts a PDF reader screen configured entirely by a TWXPdfReaderOptions object taken from the
 * launching intent. After the optional storage permission step, loadDocument places either the
 * document view fragment (id 0) or the page overview fragment (id 1) into a container built in
 * code, and switchToFragment records that id. The options menu is rebuilt from this id, so toolbar
 * buttons change with the shown fragment. options.page is the shared current-page state that
 * fragments, callbacks and saved instance state all read and write. Search input is debounced
 * through a main-thread Handler, and fragment callbacks are forwarded to options.handler when one
 * is set.
 */
package com.allalin.pdflibrary

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.TypefaceSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.Bookmark
import com.allalin.pdflibrary.list.TWXPageViewAdapter
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import com.allalin.pdflibrary.models.TWXPdfSearchItem
import com.allalin.pdflibrary.models.TWXSearchPdf

class TWXPdfViewActivity : AppCompatActivity(), MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener, TWXViewFragment.ViewFragmentListener, TWXPageViewAdapter.TWXPageViewListener {
  /**
   * Time of the latest query change longer than two characters; input_finish_checker compares the
   * current time against it.
   */
  internal var last_text_edit: Long = 0
  /**
   * Used both as the postDelayed delay and, minus 500 ms, as the quiet-time threshold inside
   * input_finish_checker.
   */
  internal val delay: Long = 1000 // 1 seconds after user stops typing

  /**
   * Bound to the main looper, so the checker runs on the UI thread and onQueryTextChange can
   * cancel it with removeCallbacks.
   */
  private val handler = Handler(Looper.getMainLooper())

  /**
   * Updated on every query change, including short ones, and read by the checker only when it
   * fires.
   */
  private var searchtext = ""

  // runs the search once the user has paused typing
  private val input_finish_checker = Runnable {
    // Each long query change posts another checker and does not cancel earlier ones, so a run
    // searches only if more than 500 ms have passed since the latest edit. Example: edits at
    // t=10000 and t=10800 post checkers for 11000 and 11800. At 11000 the test 11000 > 11300 fails
    // and the run is skipped; at 11800 > 11300 it searches. Queries of two characters or fewer
    // never search.
    if (System.currentTimeMillis() > last_text_edit + delay - 500 && searchtext.length > 2) {
      // cleanDoc() is asserted non-null; results and errors come back through the listener object.
      TWXSearchPdf.search(options.cleanDoc()!!, object : TWXSearchPdf.SearchPdfListener {
        // Results are dropped if the overview fragment replaced the document view while the search
        // ran.
        override fun onListLoaded(twxPdfSearchItems: List<TWXPdfSearchItem>) {
          if (currentFragment is TWXViewFragment) {
            (currentFragment as TWXViewFragment).onSearchUpdated(twxPdfSearchItems)
          }
        }

        // Without a handler in options, search exceptions are silently ignored.
        override fun onException(ex: PDFException?) {
          if (options.handler != null) {
            options.handler!!.onPDFException(ex, baseContext)
          }
        }
      }, searchtext)
    }
  }

  /**
   * Both items are assigned in onCreateOptionsMenu and stay null until the menu has been created.
   */
  private var searchItem: MenuItem? = null
  private var playItem: MenuItem? = null

  /**
   * Chooses between play and pause when the play action is pressed; only playSpeechConfig and
   * pauseSpeechConfig change it.
   */
  private var isPlayingPodcast: Boolean = false

  /**
   * The fragment last placed into the fragment_manager container; type checks on it decide which
   * calls are forwarded.
   */
  private var currentFragment: Fragment? = null


  /**
   * Built once in loadDocument and reapplied whenever the document view fragment is shown again.
   */
  private var titleSpan: Spannable? = null

  /**
   * Starts at -1 so the first switchToFragment call never takes the same-id early return.
   */
  private var currentFragmentId = -1

  /**
   * Set in onCreate from the intent extra; the same object is passed to each new fragment.
   */
  private lateinit var options: TWXPdfReaderOptions

  //region lifecycle override methods
  override fun onCreate(savedInstanceState: Bundle?) {
    // Window features must be requested before content is set. The overlay mode lets the action
    // bar float over the document instead of shrinking it.
    this.supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)

    // The layout is built in code: a DrawerLayout root holding a RelativeLayout whose id is the
    // fragment container.
    val drawerLayout = DrawerLayout(this)
    val layout = RelativeLayout(this)
    layout.id = R.id.fragment_manager
    drawerLayout.addView(layout)
    super.onCreate(savedInstanceState)

    setContentView(drawerLayout)
    // Without options the activity calls the inherited back behaviour directly. The overridden
    // onBackPressed would call switchToFragment, which reads the still uninitialised options.
    options = intent.getParcelableExtra<TWXPdfReaderOptions>(EXTRA_PDF_OPTIONS) ?: run {
      Toast.makeText(this, "please include the options", Toast.LENGTH_LONG).show()
      super.onBackPressed()
      return
    }

    val bgcolor = options.backgroundColor
    window.decorView.setBackgroundColor(bgcolor)

    val chosen_title_color = options.toolbarColor
    // Apply a custom color
    window.statusBarColor = chosen_title_color

    // Permission is requested only from API 23, only when the intent asks for it, and only if
    // write access is not yet granted. In that case loadDocument runs later from
    // onRequestPermissionsResult with no saved state.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (intent.getBooleanExtra("ask_permission", false)) {
        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

          //Ask for the permission
          ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE)
        } else {
          loadDocument(savedInstanceState)
        }
      } else {
        loadDocument(savedInstanceState)
      }
    } else {
      loadDocument(savedInstanceState)
    }

    if (supportActionBar != null) {
      val toolbar_color = options.toolbarColor
      supportActionBar!!.setBackgroundDrawable(ColorDrawable(toolbar_color))
      if (supportActionBar != null && options.showBackButton()) {
        val upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back)
        // SRC_IN keeps the icon's alpha shape and fills it with the tint color.
        upArrow!!.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(options.toolbarIconTintColor, BlendModeCompat.SRC_IN)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
      }
    }

    // Example: a white background (HSV value 1.0) becomes a value of 0.8, about RGB 204,204,204.
    val darkened = darkenColor(bgcolor)

    val win = window
    // getSystemUIDark reports whether dark status bar icons are set. On a dark bar they are
    // cleared so the icons turn light; on a light bar setSystemUILight requests dark icons.
    if (!colorIsLight(darkened)) {
      win.statusBarColor = darkened
      if (getSystemUIDark(this)) {
        setSystemUIDark(this)
      }
    } else {
      win.statusBarColor = darkened
      setSystemUILight(this)
    }
  }

  private fun loadDocument(savedInstanceState: Bundle?) {
    // On failure the caller receives PDF_FAILED_TO_LOAD as the activity result before the activity
    // finishes.
    if (options.getDoc() == null || !options.isDocInited) {
      setResult(PDF_FAILED_TO_LOAD)
      finish()

      Toast.makeText(this, "Could not load the pdf", Toast.LENGTH_SHORT).show()
      return
    }


    // The restored page is written into options before switching, so the new fragment receives
    // options carrying it. A fresh start opens the document view with the toolbar hidden.
    if (savedInstanceState != null) {
      val startViewId = savedInstanceState.getInt(SAVED_INSTANCE_CURRENT_VIEW)
      val page = savedInstanceState.getInt(SAVED_INSTANCE_DOCUMENT_PAGE)
      options.page = page
      switchToFragment(startViewId)
    } else {
      switchToFragment(CURRENT_VIEW_FRAGMENT)
      setToolbarVisibility(false)
    }

    if (supportActionBar != null) {
      titleSpan = SpannableString(options.getTitle())
      // An empty title gets no spans and is set as it is.
      if (!TextUtils.isEmpty(titleSpan)) {
        titleSpan!!.setSpan(ForegroundColorSpan(options.toolbarTextColor), 0, titleSpan!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        if (options.titleTypefacePath != null) {
          // The span overrides both update methods, so the empty family name passed to
          // TypefaceSpan is never used; the font comes from titleTypefacePath.
          val iSpan = object : TypefaceSpan("") {
            private var tp: Typeface? = null

            override fun updateDrawState(ds: TextPaint) {
              applyCustomTypeFace(ds)
            }

            override fun updateMeasureState(paint: TextPaint) {
              applyCustomTypeFace(paint)
            }

            private fun applyCustomTypeFace(paint: Paint) {
              try {
                // The font file is loaded once per span and cached in tp for later draw and
                // measure passes.
                if (tp == null) {
                  tp = Typeface.createFromFile(options.titleTypefacePath)
                }
                val oldStyle: Int
                val old = paint.getTypeface()
                if (old == null) {
                  oldStyle = 0
                } else {
                  oldStyle = old.style
                }

                // fake holds the styles the paint asks for that the loaded font lacks. Example:
                // paint style BOLD_ITALIC (3) and font style BOLD (1) give 3 and not 1 = 2, which
                // is ITALIC, so only the skew is applied.
                val fake = oldStyle and tp!!.style.inv()
                if (fake and Typeface.BOLD != 0) {
                  paint.setFakeBoldText(true)
                }

                if (fake and Typeface.ITALIC != 0) {
                  // A negative horizontal skew slants the glyphs to imitate italics.
                  paint.textSkewX = -0.25f
                }

                paint.setTypeface(tp)
              } catch (e: RuntimeException) {
                Log.e(javaClass.name, e.toString())
              }

            }
          }
          titleSpan!!.setSpan(iSpan, 0, titleSpan!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }

        // titleSize multiplies the action bar's default title text size.
        titleSpan!!.setSpan(RelativeSizeSpan(options.titleSize), 0, titleSpan!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
      }

      supportActionBar!!.title = titleSpan
    }
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Both values are read back in loadDocument when the activity is recreated.
    outState.putInt(SAVED_INSTANCE_DOCUMENT_PAGE, options.page)
    outState.putInt(SAVED_INSTANCE_CURRENT_VIEW, currentFragmentId)
  }
  //endregion

  //region Switch between fragments

  private fun switchToFragment(fragmentid: Int) {
    // Switching to the fragment already shown skips the transaction and only rebuilds the menu.
    if (currentFragmentId == fragmentid) {
      invalidateOptionsMenu()
      return
    }

    val fragmentTransaction = supportFragmentManager.beginTransaction()
    fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)

    when (fragmentid) {
      // The document view gets the styled title and the up arrow back.
      CURRENT_VIEW_FRAGMENT -> {
        currentFragment = TWXViewFragment.newInstance(options)
        if (supportActionBar != null) {
          supportActionBar!!.title = titleSpan
          supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
      }
      // The overview always shows the toolbar, with an empty title and no up arrow.
      CURRENT_PAGE_FRAGMENT -> {
        currentFragment = TWXPageFragment.newInstance(options)
        setToolbarVisibility(true)
        // This handler call is null-checked, like the other handler calls here.
        options.handler?.onOverviewPressed()
        if (supportActionBar != null) {
          supportActionBar!!.title = ""
          supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }
      }
    }

    // The id is stored before invalidateOptionsMenu, so the rebuilt menu uses the new fragment for
    // its visibility checks.
    currentFragmentId = fragmentid
    fragmentTransaction.replace(R.id.fragment_manager, currentFragment!!)
    fragmentTransaction.commit()
    invalidateOptionsMenu()
  }
  //endregion

  //region options
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // Runs again after each invalidateOptionsMenu, so icon tinting and item visibility are
    // recomputed on every fragment switch.
    val inflater = menuInflater
    inflater.inflate(R.menu.pdfview, menu)

    this.searchItem = menu.findItem(R.id.action_search)
    val tocItem = menu.findItem(R.id.action_toc)
    val shareItem = menu.findItem(R.id.action_share)
    val overviewItem = menu.findItem(R.id.action_overview)
    val cancelItem = menu.findItem(R.id.action_cancel)
    playItem = menu.findItem(R.id.action_play)

    changeColorMenuItem(searchItem!!)
    changeColorMenuItem(tocItem)
    changeColorMenuItem(shareItem)
    changeColorMenuItem(overviewItem)
    changeColorMenuItem(cancelItem)
    changeColorMenuItem(playItem!!)

    val searchView = this.searchItem!!.actionView as SearchView
    if (searchView != null) {

      // Refills the field with the query that onCloseSearchView saved when the search was last
      // closed.
      searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
        if (hasFocus) {
          searchView.setQuery(lastSearch, false)
        }
      }

      val searchEditText = searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)!!
      searchEditText.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
      val closeButton = searchView.findViewById<View>(androidx.appcompat.R.id.search_close_btn) as ImageView
      val searchButton = searchView.findViewById<View>(androidx.appcompat.R.id.search_button) as ImageView

      val sizeInDip = 50f
      val r = resources
      // 50 dp converted to pixels; at a density of 2.0 this gives 100 px for the close button's
      // minimum size.
      val sizeInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDip, r.displayMetrics).toInt()

      closeButton.minimumWidth = sizeInPx
      closeButton.minimumHeight = sizeInPx

      val imgs = arrayOf(closeButton.drawable, searchButton.getDrawable())
      for (a in imgs) {
        // mutate gives each drawable its own state, so tinting does not change other users of the
        // same resource.
        a.mutate()
        a.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(options.toolbarIconTintColor, BlendModeCompat.SRC_IN)
      }

      searchEditText.setTextColor(options.toolbarIconTintColor)
      searchEditText.setHintTextColor(options.toolbarIconTintColor)
      searchView.setOnQueryTextListener(this)
      this.searchItem!!.setOnActionExpandListener(this)
    }

    val toolbar = findViewById<Toolbar>(R.id.action_bar)
    if (toolbar != null) {
      // Centres every toolbar child vertically, including the expanded search view.
      for (i in 0 until toolbar.childCount) {
        val view = toolbar.getChildAt(i)
        val lp = view.layoutParams
        if (lp is Toolbar.LayoutParams) {
          lp.gravity = Gravity.CENTER_VERTICAL
        }
      }
    }

    // Share, search, play and overview appear only in the document view and only when their option
    // is enabled; play follows the search flag.
    if (!options.isToolbarShareButtonVisible || currentFragmentId != CURRENT_VIEW_FRAGMENT) {
      shareItem.isVisible = false
    }

    if (!options.isToolbarSearchButtonVisible || currentFragmentId != CURRENT_VIEW_FRAGMENT) {
      if (searchItem != null) {
        searchItem!!.isVisible = false
      }
      playItem?.isVisible = false
    }

    if (!options.isToolbarOverviewButtonVisible || currentFragmentId != CURRENT_VIEW_FRAGMENT) {
      overviewItem.isVisible = false
    }

    try {
      // The contents item is also hidden when the document is missing, has no top-level bookmarks,
      // or reading them throws.
      if (!options.isToolbarTableOfContentVisibe || currentFragmentId != CURRENT_VIEW_FRAGMENT) {
        tocItem.isVisible = false
      } else if (options.getDoc() == null || options.getDoc()!!.rootBookmark.hasChild() == false) {
        //when there is no toc, then don't show toc menu
        tocItem.isVisible = false
      }
    } catch (e: PDFException) {
      tocItem.isVisible = false
    }

    // Cancel, which returns to the document view, appears only in the overview.
    if (currentFragmentId != CURRENT_PAGE_FRAGMENT) {
      cancelItem.isVisible = false
    }
    return true
  }

  private var lastSearch = ""

  /**
   * Icons that are null are skipped; others are mutated, then tinted with the toolbar icon color.
   */
  private fun changeColorMenuItem(item: MenuItem) {
    if (item.icon == null) {
      return
    }
    val drawable = item.icon!!
    drawable.mutate()
    drawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(options.toolbarIconTintColor, BlendModeCompat.SRC_IN)
  }

  /**
   * After any handled item, the result of the superclass call is returned.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.action_share -> {
        if (options.handler != null) {
          options.handler!!.onShareButtonClicked(this@TWXPdfViewActivity)
        }
      }
      R.id.action_toc -> {
        if (currentFragment is TWXViewFragment) {
          val viewFragment = currentFragment as TWXViewFragment
          viewFragment.setVisibilityToc(!viewFragment.isTocVisible())
        }
      }
      R.id.action_overview -> {
        switchToFragment(CURRENT_PAGE_FRAGMENT)

        if (options.handler != null) {
          options.handler!!.onOverviewPressed()
        }

        playItem?.isVisible = false
      }
      R.id.action_cancel -> switchToFragment(CURRENT_VIEW_FRAGMENT)
      // The home arrow uses the overridden back logic: the overview returns to the document, and
      // the document view closes the activity.
      android.R.id.home -> onBackPressed()
      R.id.action_play -> {
        if (!isPlayingPodcast) {
          playSpeechConfig()
        } else {
          pauseSpeechConfig()
        }
        // Tints the icon that play or pause just set.
        changeColorMenuItem(playItem!!)
      }
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * Assumes the document view fragment is current; the cast throws otherwise.
   */
  fun playSpeechConfig() {
    runOnUiThread {
      playItem?.setIcon(R.drawable.ic_pause)
      changeColorMenuItem(playItem!!)

      (currentFragment as TWXViewFragment).playPdfTextToSpeech(this@TWXPdfViewActivity)
      isPlayingPodcast = true
    }
  }

  /**
   * Has the same precondition as playSpeechConfig: the cast requires the document view fragment.
   */
  fun pauseSpeechConfig() {
    runOnUiThread {
      (currentFragment as TWXViewFragment).stopTextPageToSpeech()
      isPlayingPodcast = false
      playItem?.setIcon(R.drawable.ic_play)
      changeColorMenuItem(playItem!!)
    }
  }

  /**
   * Opening search hides the table of contents so the two panels do not overlap.
   */
  override fun onMenuItemActionExpand(item: MenuItem): Boolean {

    if (currentFragment is TWXViewFragment) {
      (currentFragment as TWXViewFragment).setVisibilityToc(false)
    }
    return true
  }

  /**
   * Collapsing the search view closes the fragment's search, passing false.
   */
  override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
    if (currentFragment is TWXViewFragment) {

      val viewFragment = currentFragment as TWXViewFragment
      viewFragment.closeSearch(false)
    }

    return true
  }

  /**
   * call if actionbar is in back mode or android back button is pressed
   * so when the user is in the overview, jump back to the viewfragment.
   * if the viewfragment is currently showen, close the activity
   */
  override fun onBackPressed() {
    if (currentFragmentId != CURRENT_VIEW_FRAGMENT) {
      switchToFragment(CURRENT_VIEW_FRAGMENT)
    } else {
      super.onBackPressed()
    }
  }

  //permission
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    // Only the first grant result, for READ_EXTERNAL_STORAGE, is checked. A denial closes the
    // activity; any other outcome or request code loads the document.
    if (requestCode == REQUEST_EXTERNAL_STORAGE) {
      if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
        // permission not granted
        super.onBackPressed()
        return
      }
    }
    loadDocument(null)
  }
  //endregion

  //region search
  /**
   * restarts the delayed search when the query changes, or closes the search for short queries
   *
   * @param newText
   * @return
   */
  override fun onQueryTextChange(newText: String): Boolean {
    // Long queries clear old results with null and schedule a debounced search. Short queries
    // cancel a pending search, hide the contents and close the search. Returning false leaves the
    // SearchView's default handling in place.
    if (newText.length > 2) {
      if (currentFragment is TWXViewFragment) {
        (currentFragment as TWXViewFragment?)!!.onSearchUpdated(null)
      }
      last_text_edit = System.currentTimeMillis()

      handler.postDelayed(input_finish_checker, delay)
    } else {
      if (currentFragment is TWXViewFragment) {
        (currentFragment as TWXViewFragment?)!!.setVisibilityToc(false)
        handler.removeCallbacks(input_finish_checker)
        (currentFragment as TWXViewFragment?)!!.closeSearch(false)
      }
    }

    // Stored after the checks, so a checker that fires later always sees the newest text.
    searchtext = newText
    if (options.handler != null) {
      options.handler!!.onSearchTextUpdate()
    }

    return false
  }

  /**
   * Saves the query for the next focus. It collapses the search view if expanded; otherwise it
   * closes the activity directly, without the fragment check in onBackPressed.
   */
  override fun onCloseSearchView() {
    val searchView = searchItem!!.actionView as SearchView

    lastSearch = searchView.query.toString()

    if (!searchView.isIconified) {
      searchView.onActionViewCollapsed()
    } else {
      super.onBackPressed()
    }
  }

  /**
   * Returning true consumes the submit, so the SearchView does no default action.
   */
  override fun onQueryTextSubmit(query: String): Boolean {
    if (currentFragment is TWXViewFragment) {
      (currentFragment as TWXViewFragment).closeSearch(true)
    }
    return true
  }

  override fun onOpenSearchView() {}
  //endregion

  //region togcallback

  /**
   * goto the right page
   *
   * @param page
   */
  private fun goToPage(page: Int) {
    // options.page is updated even when the overview is shown, so the next document view created
    // from options opens at this page.
    options.page = page
    if (currentFragment is TWXViewFragment) {
      (currentFragment as TWXViewFragment).goToPage(page)
    }
  }

  override fun onSearchItemClicked(doc: TWXPdfSearchItem) {
    goToPage(doc.pageNumber)
  }

  override fun onCloseTocView() {}

  override fun onOpenTocView() {
    if (currentFragment is TWXViewFragment) {
      (currentFragment as TWXViewFragment).closeSearch(true)
    }
  }

  /**
   * @param newPageNumber
   */
  override fun onPageChanged(newPageNumber: Int) {
    // Negative page numbers are ignored. The handler receives the previous page from options.page
    // before it is overwritten.
    if (newPageNumber < 0) {
      return
    }

    if (options.handler != null && options.getDoc() != null) {
      options.handler!!.onPageChanged(options.page, newPageNumber)
    }

    options.page = newPageNumber
  }
  //endregion

  //region toolbar visibility

  /**
   * sets the visibility of the actionbar
   * @param visible
   */
  private fun setToolbarVisibility(visible: Boolean) {
    // Page numbering in the document view follows the toolbar's visibility.
    if (supportActionBar != null) {
      if (visible) {
        supportActionBar!!.show()
        //show pagenumber
        val frag = currentFragment
        if (frag is TWXViewFragment) {
          frag.showPageNumbering()
        }
      } else {
        supportActionBar!!.hide()
        //hide pagenumber
        val frag = currentFragment
        if (frag is TWXViewFragment) {
          frag.hidePageNumnering()
        }
      }
    }
  }

  /**
   * will change the visibility of the actionbar
   */
  private fun changeToolbarVisibility() {
    if (supportActionBar != null) {
      // Toggles the action bar against its current shown state.
      setToolbarVisibility(!supportActionBar!!.isShowing)
    }
  }
  //endregion

  //region callback

  /**
   * called when the document is clicked, so change toolbar visibility
   */
  override fun onDocumentClicked() {
    // A tap on the document shows or hides the toolbar.
    changeToolbarVisibility()
  }

  /**
   * when pressed on an item in the table of content (tab_navigation / bookmarks)
   *
   * @param item
   */
  override fun onTocItemListenerClicked(item: Bookmark) {
    try {
      if (item != null) {
        // Bookmarks without a destination are ignored. The page index is resolved against the
        // document of the bookmark's action, and library errors are only printed.
        if (item.destination == null) {
          return
        }
        options.handler?.onBookmarkPressed()
        if (currentFragment is TWXViewFragment) {
          (currentFragment as TWXViewFragment?)!!.setVisibilityToc(false)
        }
        goToPage(item.destination.getPageIndex(item.action.document))
      }
    } catch (e: PDFException) {
      e.printStackTrace()
    }

  }

  /**
   * when pressed on an item in overview (tab_pages / pagegridview)
   *
   * @param pagenumber
   */
  override fun onPagePressed(pagenumber: Int) {
    // The page is stored first, and the document view is then created from options showing it.
    if (options.handler != null) {
      options.handler!!.onPagePressed()
    }
    goToPage(pagenumber)
    switchToFragment(CURRENT_VIEW_FRAGMENT)
  }

  /**
   * Without a handler in options, fragment PDF errors are dropped.
   */
  override fun onPDFError(ex: PDFException) {
    if (options.handler != null) {
      options.handler!!.onPDFException(ex, this)
    }
  }
  //endregion

  companion object {
    /**
     * extra constant to add the options to the intent
     */
    const val EXTRA_PDF_OPTIONS = "com.allalin.EXTRA_PDF_OPTIONS"

    /**
     * Bundle keys written in onSaveInstanceState and read in loadDocument.
     */
    private const val SAVED_INSTANCE_CURRENT_VIEW = "com.allalin.SAVED_INSTANCE_CURRENT_VIEW"
    private const val SAVED_INSTANCE_DOCUMENT_PAGE = "com.allalin.SAVED_INSTANCE_DOCUMENT_PAGE"

    /**
     * fragment 0 = the PDF view
     * fragment 1 = overview with pages
     */
    private val CURRENT_VIEW_FRAGMENT = 0
    private val CURRENT_PAGE_FRAGMENT = 1
    private val CURRENT_READER_FRAGMENT = 2

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private val REQUEST_EXTERNAL_STORAGE = 1
    /**
     * Both permissions are requested, although only write access is checked before asking.
     */
    private val PERMISSIONS_STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * the pdf could not be found or is no valid PDF
     */
    private val PDF_FAILED_TO_LOAD = 101

    /**
     * darkens a color by lowering its value component
     */
    fun darkenColor(color: Int): Int {
      // HSV keeps hue and saturation while scaling value by 0.8. The result is rebuilt fully
      // opaque, because HSVToColor without an alpha argument uses 255.
      val hsv = FloatArray(3)
      Color.colorToHSV(color, hsv)
      hsv[2] *= 0.8f // value component
      return Color.HSVToColor(hsv)
    }

    /**
     * return if a color is light (true), or dark (false)
     *
     * @param color int color
     * @return (true) is light (false) if dark
     */
    fun colorIsLight(color: Int): Boolean {
      // Weighted brightness on a 0 to 1 scale, inverted. Example: gray 204 gives darkness 1 - 0.8
      // = 0.2, which is light. Gray 128 gives 0.498, which is still light, and gray 127 gives
      // 0.502, which is dark.
      val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
      return darkness < 0.5
    }


    /**
     * Returns true when the light status bar appearance, meaning dark icons, is active. It reads
     * the view flag on API 24 to 29 and the insets controller above 29, and always returns false
     * below 24.
     */
    private fun getSystemUIDark(activity: AppCompatActivity): Boolean {
      var systemUIDark = false

      val w = activity.window
      val decorView = w.decorView
      if (Build.VERSION.SDK_INT <= 29 && Build.VERSION.SDK_INT >= 24) {
        systemUIDark = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
      } else if (Build.VERSION.SDK_INT > 29) {
        systemUIDark = w.insetsController!!.systemBarsAppearance and WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS == WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
      }
      return systemUIDark
    }

    private fun setSystemUIDark(activity: AppCompatActivity) {
      val w = activity.window
      val decorView = w.decorView
      if (Build.VERSION.SDK_INT <= 29 && Build.VERSION.SDK_INT >= 24) {
        // xor flips the flag; the only caller acts when the flag is set, so here it clears it.
        decorView.systemUiVisibility = decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
      } else if (Build.VERSION.SDK_INT > 29) {
        // Mask and value together clear only the light status bar bit.
        w.insetsController!!.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
      }
    }

    private fun setSystemUILight(activity: AppCompatActivity) {
      val w = activity.window
      val decorView = w.decorView

      if (Build.VERSION.SDK_INT <= 29 && Build.VERSION.SDK_INT >= 24) {
        var systemUIlight = decorView.systemUiVisibility
        systemUIlight = systemUIlight or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = systemUIlight
      } else if (Build.VERSION.SDK_INT > 29) {
        // The mask limits the change to the status bar bit, so the navigation bar bit in the value
        // has no effect.
        w.insetsController!!.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
      }
    }
  }
}
