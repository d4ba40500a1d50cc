/*
 * Lists search matches, one row per TWXPdfSearchItem, showing the matched sentence and its page
 * number. Tapping a row hands the item to the optional listener.
 */
package com.allalin.pdflibrary.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pdflibrary.R
import com.allalin.pdflibrary.models.TWXPdfSearchItem

/**
 * [RecyclerView.Adapter] that can display a [TWXPdfSearchItem].
 */
class TWXPdfSearchItemRecyclerViewAdapter(
    private var mValues: List<TWXPdfSearchItem>,
    private val mListener: onSearchItemListener?
) : RecyclerView.Adapter<TWXPdfSearchItemRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_pdf_search, parent, false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        holder.mIdView.text = mValues[position].matchSentence
        // pageNumber is zero-based, so an item on page 0 shows "1".
        holder.mContentView.text = "" + (mValues[position].pageNumber + 1)

        // The position is captured at bind time, but mValues is read when the click happens, so
        // the lookup uses whatever list is current then; with a null listener the tap does
        // nothing.
        holder.mView.setOnClickListener {
            mListener?.onSearchItemClicked(mValues[position])
        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * This only swaps the list; the caller must notify the adapter, for example with
     * notifyDataSetChanged, before the rows refresh.
     */
    fun setData(data: List<TWXPdfSearchItem>) {
        mValues = data
    }

    class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * Both views must exist in fragment_pdf_search; the !! makes construction throw otherwise.
         */
        val mIdView: TextView = mView.findViewById(R.id.page_text)!!
        val mContentView: TextView = mView.findViewById(R.id.page_number)!!

        override fun toString(): String {
            return super.toString() + " '" + mContentView.text + "'"
        }
    }

    public interface onSearchItemListener {
        fun onSearchItemClicked(item: TWXPdfSearchItem)
    }

}
