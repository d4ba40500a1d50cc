/*
 * Hosts a PDF viewer that opens the document described by the options passed in its arguments,
 * shows an "x of y" page label and forwards lifecycle calls to the viewer. A side panel shares one
 * list between search results and the table of contents, and the adapter currently installed tells
 * which panel is open. Taps, page changes and panel changes are reported to the host activity
 * through ViewFragmentListener. Each visible page's text becomes the view's content description,
 * and text-to-speech can read page after page, picking a speech language from ML Kit language
 * identification.
 */
package com.allalin.pdflibrary

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Insets
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.TextToSpeech.OnInitListener
import android.speech.tts.UtteranceProgressListener
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowMetrics
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.PDFDoc
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.allalin.pdflibrary.databinding.FragmentPdfReaderBinding
import com.allalin.pdflibrary.list.TWXPdfSearchItemRecyclerViewAdapter
import com.allalin.pdflibrary.list.TWXPdfSearchItemRecyclerViewAdapter.onSearchItemListener
import com.allalin.pdflibrary.list.TWXTocRecyclerViewAdapter
import com.allalin.pdflibrary.list.TWXTocRecyclerViewAdapter.TocItemListener
import com.allalin.pdflibrary.models.TWXPdfPageHelper
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import com.allalin.pdflibrary.models.TWXPdfSearchItem
import com.allalin.pdflibrary.models.listeners.DocEventListener
import com.allalin.pdflibrary.models.listeners.GestureEventListener
import com.allalin.pdflibrary.models.listeners.PageEventListener

import java.util.Locale

/**
 * Activities containing this fragment MUST implement the [TWXViewFragment.ViewFragmentListener]
 * interface.
 */
class TWXViewFragment : Fragment() {

    //region Vars
    private var options: TWXPdfReaderOptions? = null

    /**
     * Index of the page last reported visible; continuous speech reads on from pageNumber + 1.
     */
    private var pageNumber: Int = 0

    /**
     * Host activity, set in onAttach and cleared in onDetach; it also serves as the search and
     * table-of-contents item listener.
     */
    private var mListener: ViewFragmentListener? = null

    /**
     * Starts with an empty list in onCreateView and is swapped into the shared list by
     * onSearchUpdated.
     */
    private var searchItemRecyclerViewAdapter: TWXPdfSearchItemRecyclerViewAdapter? = null

    // width of the side panel, also used to slide it off screen
    private var recyclerviewWidth = 0

    /**
     * Shares binding.list with the search adapter, so closeSearch and setVisibilityToc check which
     * adapter is installed before hiding the panel.
     */
    private var tocRecyclerViewAdapter: TWXTocRecyclerViewAdapter? = null

    // whether the search or table of contents side panel is shown
    private var isSearchVisible = false
    private var isTocVisible = false

    /**
     * Set only once the viewer reports the document opened; page events before that skip text
     * extraction.
     */
    private var pdfDocument: PDFDoc? = null
    /**
     * Set after onPageVisible extracts text, so onDocOpened can skip a second extraction;
     * onDocOpened then resets it to false.
     */
    private var isPdfTextExtracted = false

    // Text to speech variables
    private var isSpeechToTextEnabled = false
    /**
     * Created in onCreateView; every later method reads views through it.
     */
    private var binding: FragmentPdfReaderBinding? = null

    /**
     * Assigned only when playPdfTextToSpeech gets a non-null context; used to reach
     * TWXPdfViewActivity.pauseSpeechConfig when speech stops.
     */
    private lateinit var parentContext: Context
    //endregion

    //region Overriden Methods
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // options
        val args = arguments!!
        // Options carry the document, handler, path, password, two-up flag and start page used
        // below.
        options = args.getParcelable(ARG_TWX_OPTIONS)
        binding = FragmentPdfReaderBinding.inflate(layoutInflater)
        val view = binding!!.root
        // The width is computed first so the panel can be pushed right by exactly that width, the
        // same offset hideSidePanel animates back to.
        setWidthOfRecyclerView()
        binding?.tocView?.let {
            it.x = recyclerviewWidth.toFloat()
        }


        // set data empty search
        val searchItems: List<TWXPdfSearchItem> = ArrayList()
        // The cast needs the host to also be an onSearchItemListener, which ViewFragmentListener
        // extends.
        searchItemRecyclerViewAdapter =
            TWXPdfSearchItemRecyclerViewAdapter(searchItems, mListener as onSearchItemListener?)

        val color = ContextCompat.getColor(context!!, android.R.color.transparent)
        val background = ColorDrawable(color)
        view.background = background

        // Viewer setup runs only when the options hold a document; otherwise the error is logged
        // and no table-of-contents adapter is created.
        options!!.getDoc()?.let { doc ->
            // for showing the current page number
            try {
                binding!!.pageNumbering.text =
                    "${binding!!.pdfviewer.currentPage + 1} of ${doc.pageCount}"
            } catch (e: PDFException) {
                e.printStackTrace()
            }
            // Each visible page refreshes the accessibility text and, if continuous speech is on,
            // restarts reading from the viewer's current page.
            binding!!.pdfviewer.registerPageEventListener(object : PageEventListener() {
                override fun onPageVisible(index: Int) {
                    pdfDocument?.let {
                        pdfTextAccesibility(it, index)
                        if(isSpeechToTextEnabled) {
                            playPdfTextToSpeech(null)
                        }
                       isPdfTextExtracted = true
                       pageNumber = index
                    }
                }

                override fun onPageChanged(oldIndex: Int, newIndex: Int) {
                    // Calls the fragment's own onPageChanged, which notifies the host and
                    // refreshes the page label.
                    onPageChanged(doc, newIndex)
                }
            })
            binding!!.pdfviewer.registerGestureEventListener(object : GestureEventListener() {
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    // While a panel is open, a tap closes it and is not passed to the host.
                    if (isSearchVisible || isTocVisible) {
                        closeSearch(true)
                        setVisibilityToc(false)
                    } else {
                        if (mListener != null) mListener!!.onDocumentClicked()
                    }
                    return false
                }

                override fun onDown(e: MotionEvent): Boolean {
                    // Returning true claims the down event.
                    return true
                }
            })
            binding!!.pdfviewer.registerDocEventListener(object : DocEventListener() {
                override fun onDocOpened(pdfDoc: PDFDoc, errCode: Int) {
                    pdfDocument = pdfDoc
                    // Jumps to the requested page again once the document is really open, because
                    // the open finishes after init returns.
                    binding!!.pdfviewer.gotoPage(options!!.page)

                    // Text is read here only if no page-visible event has done it already.
                    if(!isPdfTextExtracted) {
                        pdfTextAccesibility(pdfDoc, options!!.page)
                    }
                    isPdfTextExtracted = false
                }
            })

            // actually open the pdf
            binding!!.pdfviewer.init(
                options!!.handler, options!!.isTwoUp(), options!!.path,
                options!!.password ?: ""
            )

            // jump to the requested page
            binding!!.pdfviewer.gotoPage(options!!.page)

            // for showing the current page number
            try {
                // The label uses the requested page, so a start page of 0 in a 12-page document
                // shows "1 of 12".
                binding!!.pageNumbering.text =
                    "${options!!.page + 1} of ${options!!.getDoc()!!.pageCount}"
            } catch (e: PDFException) {
                // doubt we'll ever get here!
            }

            // table of contents list
            binding!!.list.layoutManager = LinearLayoutManager(activity)
            // The adapter gets the host as its item listener, so tapping an entry is handled by
            // the activity.
            tocRecyclerViewAdapter =
                TWXTocRecyclerViewAdapter(activity, mListener!!, options!!)
            binding!!.list.adapter = tocRecyclerViewAdapter
        } ?: run {
            // show we show an empty toc? or some other way of communicating this error?
            Log.e("EMPTY DOCUMENT", "There was no document given to me")
        }

       // Sends empty text through the detect-and-speak path; any branch reaching the language
       // check or speakTextToSpeech reads textToSpeechEngine and so builds the lazy engine early.
       textToSpeech("")

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    /**
     * Panel width is the smaller of the max_width_toc_item dimension and two thirds of the screen
     * width; with a 1080 px screen the limit is 720 px, and a 600 px dimension wins.
     */
    private fun setWidthOfRecyclerView() {
        val maxSize = binding!!.tocView.resources.getDimension(R.dimen.max_width_toc_item)
        var halfScreen = getScreenWidth(binding!!.tocView.context as Activity) * 2.toFloat() / 3
        if (maxSize < halfScreen) {
            halfScreen = maxSize
        }
        recyclerviewWidth = halfScreen.toInt()
        binding!!.tocView.layoutParams.width = recyclerviewWidth
        binding!!.tocView.requestLayout()
    }

    /**
     * From API 30 the window width minus left and right system bar insets is used; older versions
     * use the default display's widthPixels.
     */
    private fun getScreenWidth(activity: Activity): Int {
        val screenWidth: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics: WindowMetrics = activity.windowManager.currentWindowMetrics
            val windowInsets: Insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            val insetsWidth: Int = windowInsets.right + windowInsets.left
            screenWidth = windowMetrics.bounds.width() - insetsWidth
        } else {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            screenWidth = displayMetrics.widthPixels
        }
        return screenWidth
    }



    /**
     * Panel state last shown: below 0 progress, 0 nothing found, above 0 list; -2 means hidden.
     */
    private var laststate = -2
    private fun showSidePanel(state: Int) {
        // Repeating the same state skips both the visibility changes and the slide-in animation.
        if (laststate == state) return
        binding?.let {
            if (state < 0) {
                it.progressBar.visibility = View.VISIBLE
                it.nothingFoundText.visibility = View.GONE
                it.list.visibility = View.GONE
            } else if (state == 0) {
                it.progressBar.visibility = View.GONE
                it.nothingFoundText.visibility = View.VISIBLE
                it.list.visibility = View.GONE
            } else {
                it.progressBar.visibility = View.GONE
                it.nothingFoundText.visibility = View.GONE
                it.list.visibility = View.VISIBLE
            }
            // Slides the panel from its off-screen offset back to its laid-out position.
            it.tocView.animate().translationX(0f)
                .setInterpolator(DecelerateInterpolator()).start()
            laststate = state
        }
    }

    private fun hideSidePanel() {
        // Resetting the state makes the next showSidePanel call run even with the previous value.
        laststate = -2
        binding!!.tocView.animate().translationX(recyclerviewWidth.toFloat())
            .setInterpolator(AccelerateInterpolator()).withEndAction {
                binding!!.list.visibility = View.GONE
                binding!!.nothingFoundText.visibility = View.GONE
                binding!!.progressBar.visibility = View.GONE
            }.start()
    }

    /**
     * Null items mean a search still running (progress bar); otherwise the size picks the state,
     * so 0 items shows the nothing-found text and 5 shows the list.
     */
    fun onSearchUpdated(items: List<TWXPdfSearchItem>?) {
        if (binding?.list == null) return
        isSearchVisible = true
        // value is expected size. so if found, -1 please for unknown size
        if (items == null) {
            showSidePanel(-1)
        } else {
            showSidePanel(items.size)
        }
        mListener?.onOpenSearchView()
        items?.let {
            // Null keeps the previous results in the adapter.
            searchItemRecyclerViewAdapter!!.setData(items)
        }
        searchItemRecyclerViewAdapter!!.notifyDataSetChanged()
        binding!!.list.adapter = searchItemRecyclerViewAdapter
    }

    /**
     * Hides only while the search adapter is installed; passing false lets the host close the
     * panel without being called back.
     */
    fun closeSearch(sendToListener: Boolean) {
        if (isSearchVisible) {
            val adapter: RecyclerView.Adapter<*>? = binding?.list?.adapter
            if (adapter is TWXPdfSearchItemRecyclerViewAdapter) {
                isSearchVisible = false
                if (sendToListener) mListener?.onCloseSearchView()
                hideSidePanel()
            }
        }
    }

    /**
     * Any positive state shows the list, so 2 just means "list". Hiding only happens when the
     * table-of-contents adapter is installed, so an open search panel is left alone, though
     * isTocVisible becomes false either way.
     */
    fun setVisibilityToc(isVisible: Boolean) {
        if (binding?.list == null) return
        isTocVisible = isVisible
        if (isVisible) {
            binding!!.list.adapter = tocRecyclerViewAdapter
            // we could check if current list is of type tocsearchitem
            showSidePanel(2)
            mListener?.onOpenTocView()
        } else {
            val adapter: RecyclerView.Adapter<*>? = binding!!.list.adapter
            if (adapter is TWXTocRecyclerViewAdapter) {
                hideSidePanel()
                mListener?.onCloseTocView()
            }
        }
    }

    /**
     * Fades the label in over 500 ms after making it visible.
     */
    fun showPageNumbering() {
        if (binding?.pageNumbering == null) return
        binding!!.pageNumbering.visibility = View.VISIBLE
        val animator = ObjectAnimator.ofFloat(binding!!.pageNumbering, "alpha", 1f)
        animator.duration = 500
        animator.start()
    }

    /**
     * Fades out over 500 ms and sets the label GONE when the fade ends.
     */
    fun hidePageNumnering() {
        if (binding?.pageNumbering == null) return
        val animator = ObjectAnimator.ofFloat(binding!!.pageNumbering, "alpha", 0f)
        animator.duration = 500
        animator.start()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                binding!!.pageNumbering.visibility = View.GONE
                super.onAnimationEnd(animation)
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement ViewFragmentListener, or attaching throws.
        if (context is ViewFragmentListener) {
            mListener = context
        } else {
            throw RuntimeException(
                (context.toString()
                        + " must implement OnListFragmentInteractionListener")
            )
        }
    }

    //endregion
    //region Lifecycle events
    fun goToPage(page:Int) {
        // Does nothing before the view is created.
        binding?.let {
            if (it.pdfviewer != null) {
                it.pdfviewer.gotoPage(page)
            }
        }
    }

    /**
     * Each lifecycle override passes the event to the viewer when a binding exists.
     */
    override fun onStart() {
        binding?.let {
            if (it.pdfviewer != null) {
                it.pdfviewer.onStart()
            }
        }
        super.onStart()
    }

    override fun onResume() {
        binding?.let {
            if (it.pdfviewer != null) {
                it.pdfviewer.onResume()
            }
        }
        super.onResume()
    }

    override fun onStop() {
        binding?.let {
            if (it.pdfviewer != null) {
                it.pdfviewer.onStop()
            }
        }
        super.onStop()
    }

    override fun onPause() {
        binding?.let {
            if (it.pdfviewer != null) {
                it.pdfviewer.onPause()
            }
        }
        super.onPause()
    }

    override fun onDestroy() {
        binding?.let {
            if (it.pdfviewer != null) {
                it.pdfviewer.onDestroyFragment()
            }
        }
        // Reading the lazy engine here builds it first if it was never used.
        textToSpeechEngine.shutdown();
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    //endregion
    //region Interfaces
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface ViewFragmentListener : TocItemListener, onSearchItemListener {
        fun onDocumentClicked()
        fun onCloseSearchView()
        fun onOpenSearchView()
        fun onOpenTocView()
        fun onCloseTocView()
        /**
         * Receives the new zero-based page index.
         */
        fun onPageChanged(pageNumber: Int)
    }
    //endregion

    fun pdfTextAccesibility(pdfDoc: PDFDoc?, page: Int?) {
        // Page text is set as the root view's content description for accessibility services; null
        // text leaves the previous description.
        val pageText = TWXPdfPageHelper.getTextFromPdfPage(pdfDoc!!, page!!)
        pageText?.let {
            view?.contentDescription = pageText
        }
    }

    fun playPdfTextToSpeech(context: Context?) {
        // Stops any speech in progress and speaks the viewer's current page; the flag then makes
        // each newly visible page read on.
        textToSpeechEngine.stop()
        textToSpeech(TWXPdfPageHelper.getTextFromPdfPage(pdfDocument!!, binding!!.pdfviewer.currentPage))
        if(context != null) {
            parentContext = context
        }
        isSpeechToTextEnabled = true
    }

    /**
     * Built on first access; the progress listener is attached only when initialisation succeeds.
     */
    internal val textToSpeechEngine: TextToSpeech by lazy {
        TextToSpeech(context, OnInitListener { status ->
            if (status == TextToSpeech.SUCCESS) {
                textToSpeechEngine.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onStart(utteranceId: String) {
                    }

                    // continue reading with the next page, or stop after the last one
                    override fun onDone(utteranceId: String) {
                        // Runs on the UI thread because it moves the viewer and changes the label.
                        activity?.runOnUiThread {
                        // With pageNumber 3 and 10 pages, page 4 is shown and read; with
                        // pageNumber 9 speech stops and the activity is told to pause.
                        val nextPage = pageNumber + 1
                        if(nextPage < binding!!.pdfviewer.pageCount) {
                            binding!!.pdfviewer.gotoPage(nextPage)
                            onPageChanged(pdfDocument, nextPage)
                            playPdfTextToSpeech(null)

                        } else {
                            textToSpeechEngine.stop()
                           (parentContext as? TWXPdfViewActivity)?.pauseSpeechConfig()
                        }
                        }
                    }

                    override fun onError(utteranceId: String) {
                        Log.i("TextToSpeech", "On Error")
                    }
                })
            }
        })
    }


   /**
    * Null text does nothing. A detected language is spoken only if getLocaleLanguage accepts it;
    * if detection fails the text is spoken in the current engine language.
    */
   fun textToSpeech(text: String?) {
       text?.let {
          val languageIdentifier = LanguageIdentification.getClient();
           languageIdentifier.identifyLanguage(text)
               .addOnSuccessListener(
                   object : OnSuccessListener<String> {
                       override fun onSuccess(languageCode: String) {
                           if(getLocaleLanguage(languageCode)) {
                               speakTextToSpeech(text)
                           } else {
                               (parentContext as? TWXPdfViewActivity)?.pauseSpeechConfig()
                           }
                       }
                   })
               .addOnFailureListener(
                   object : OnFailureListener {
                       override fun onFailure(it: Exception) {
                           Log.d("Language error", "Error when detecting language")
                           speakTextToSpeech(text);
                       }
                   })
       }
    }

    // sets the speech language for the detected language; false if it can't be spoken
    private fun getLocaleLanguage(language: String): Boolean {
        var loc: Locale? = null
        // "und" is ML Kit's undetermined result; the engine language is kept and true is returned.
        if (language != "und") {
            // A locale is chosen only for the five mapped codes, and only when the default
            // locale's lowercased country differs from the code; otherwise the engine language
            // stays as it is.
            if (Locale.getDefault().country.lowercase() != language) {
                when(language) {
                    "en" -> loc = Locale.UK
                    "ja" -> loc = Locale.JAPANESE
                    "fr" -> loc = Locale.FRENCH
                    "de" -> loc = Locale.GERMAN
                    "it" -> loc = Locale.ITALIAN
                }
            }

            loc?.let {
               // An unsupported language shows a toast and returns false, so the caller pauses
               // speech instead of speaking.
               if(textToSpeechEngine.isLanguageAvailable(loc) == TextToSpeech.LANG_NOT_SUPPORTED) {
                   Toast.makeText(context, getString(R.string.language_speech_not_suported, language.uppercase()), Toast.LENGTH_LONG).show();
                   return false
               }
               textToSpeechEngine.language = loc
           }
        }
        return true
    }

    private fun speakTextToSpeech(text: String) {
        // From API 21 the text is spoken with utterance id "tts1", the id that onDone receives;
        // QUEUE_FLUSH drops anything queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textToSpeechEngine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts1")
        } else {
            textToSpeechEngine.speak(text, TextToSpeech.QUEUE_FLUSH, null)
        }
    }

    /**
     * Clearing the flag stops visible pages from restarting speech.
     */
    fun stopTextPageToSpeech() {
        textToSpeechEngine.stop()
        isSpeechToTextEnabled = false
    }

    fun isTocVisible(): Boolean {
        return isTocVisible
    }

    /**
     * The host gets the given index, but the label shows the viewer's current page and the
     * document's page count.
     */
    internal fun onPageChanged(pdfDoc: PDFDoc?, pageNumber: Int){
        if(mListener != null) {
            mListener!!.onPageChanged(pageNumber)
        }

        activity?.runOnUiThread {
            try {
                binding?.let {
                        it.pageNumbering?.text =
                            "${binding!!.pdfviewer.currentPage + 1} of ${pdfDoc?.pageCount}"

                }
            } catch (e: PDFException) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private const val ARG_TWX_OPTIONS = "com.allalin.ARG_OPTIONS"

        /**
         * Packs the options into the arguments Bundle that onCreateView reads back.
         */
        fun newInstance(options: TWXPdfReaderOptions): TWXViewFragment {
            val fragment = TWXViewFragment()
            val args = Bundle()
            args.putParcelable(ARG_TWX_OPTIONS, options)
            fragment.arguments = args
            return fragment
        }
    }
}
