/*
 * Shows the pages of a PDF as a grid of thumbnails in a RecyclerView. The options travel in the
 * arguments bundle set by newInstance. onAttach throws unless the host context is a
 * TWXViewFragment.ViewFragmentListener, and otherwise keeps it as the adapter's page listener.
 * onCreateView then builds TWXPageViewAdapter from that listener, the options and a cell size
 * derived from the screen width.
 */
package com.allalin.pdflibrary

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pdflibrary.list.TWXPageViewAdapter
import com.allalin.pdflibrary.models.TWXPdfReaderOptions

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [TWXViewFragment.ViewFragmentListener] interface.
 */
class TWXPageFragment : Fragment() {

    private var mListener: TWXPageViewAdapter.TWXPageViewListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TWXViewFragment.ViewFragmentListener) {
            mListener = context as TWXPageViewAdapter.TWXPageViewListener
        } else {
            throw RuntimeException(
                context.toString() + " must implement OnListFragmentInteractionListener"
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both the arguments and the options parcel must be present, so the fragment has to be
        // created through newInstance or this throws.
        val options = arguments!!.getParcelable<TWXPdfReaderOptions>(ARG_TWX_OPTIONS)!!
        val view = inflater.inflate(R.layout.fragment_page_list, container, false) as RecyclerView
        // Set the adapter
        val displayMetrics = DisplayMetrics()
        // Activity.display exists only from API 30 (R); older releases fall back to the window
        // manager's default display.
        val display: Display? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) activity!!.display else activity!!.windowManager.defaultDisplay

        display!!.getMetrics(displayMetrics)
        // The screen width in pixels, divided by the column count, becomes each cell's size.
        val viewRadius = displayMetrics.widthPixels.toDouble()
        // Landscape gives 3 columns and portrait 2, doubled in two-up mode; a 1080x2340 portrait
        // screen in two-up mode gets 4 columns of 270 px each.
        var orientation = if (displayMetrics.widthPixels > displayMetrics.heightPixels) 3 else 2
        if (options.isTwoUp()) orientation *= 2
        view.layoutManager =
            GridLayoutManager(activity, orientation)
        view.adapter = TWXPageViewAdapter(mListener!!, options, (viewRadius/orientation).toInt())
        // Starts the list at the page currently open in the reader.
        view.scrollToPosition(options.page)
        view.setBackgroundResource(R.color.background)
        return view
    }


    companion object {
        private const val ARG_TWX_OPTIONS = "com.allalin.ARG_OPTIONS"


        /**
         * This is the only place the options are put into the bundle that onCreateView reads.
         */
        @JvmStatic
        fun newInstance(
            options: TWXPdfReaderOptions
        ) =
            TWXPageFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_TWX_OPTIONS, options)
                }
            }
    }
}
