/*
 * Builds a table-of-contents list from the top-level bookmarks of the document held in the
 * options, showing each bookmark as a row with its title, page label and page thumbnail. The
 * bookmark list is collected once during construction and never changes afterwards, so
 * getItemCount and onBindViewHolder always read the same fixed list. A click on a row passes that
 * row's bookmark to the TocItemListener.
 */
package com.allalin.pdflibrary.list

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.Bookmark
import com.foxit.sdk.pdf.PDFDoc
import com.squareup.picasso.Picasso
import com.allalin.pdflibrary.R
import com.allalin.pdflibrary.models.TWXPdfReaderOptions

class TWXTocRecyclerViewAdapter(context: Context?, private val listener: TocItemListener, private val options: TWXPdfReaderOptions) : RecyclerView.Adapter<TWXTocRecyclerViewAdapter.ViewHolder>() {
    /**
     * Holds only the direct children of the root bookmark; nested children are not walked.
     */
    private val mValues: MutableList<Bookmark> = mutableListOf()

    init {
        try {
            val doc: PDFDoc = options.getDoc()!!

            val root: Bookmark? = doc.rootBookmark

            if (root != null && !root.isEmpty) {
                var p: Bookmark? = root.firstChild

                if (p != null && !p.isEmpty) {
                    mValues.add(p)

                    // The first child is always listed; following siblings only when they have a title
                    do {
                        p = p!!.nextSibling

                        // Reading a sibling's title can throw; that exception is swallowed, so the
                        // walk still reaches the loop test.
                        try {
                            if (p.title != null && p.title.isNotEmpty()) {
                                mValues.add(p)
                            }
                        } catch (e: PDFException) {}

                    } while ( !( p!!.isEmpty || p.isLastChild ) )
                }
            }

        } catch (e: PDFException) {
            // A failure on the root, the first child or nextSibling stops the walk, leaving the
            // list empty or partly filled. The failure goes to the optional handler together with
            // the constructor's context.
            options.handler?.onPDFException(e, context)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.toc_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mItem = mValues[position]

        val pdfBookmark = mValues[position]
        var pageIndex = 0

        try {
            holder.mTitle.text = pdfBookmark.title

            // The page is resolved against the document of the bookmark's action and is
            // zero-based, so index 0 shows as the label string followed by 1.
            pageIndex = pdfBookmark.destination.getPageIndex(pdfBookmark.action.document)

            holder.mPage.text = holder.itemView.resources.getString(R.string.txt_page) + ( pageIndex + 1 )

            // Picasso loads the thumbnail from a URI made of the document path plus page and
            // password query parameters, and shows ic_close if loading fails.
            val uri = Uri.Builder()

            uri.path(options.path)
            uri.appendQueryParameter("page", pageIndex.toString())
            uri.appendQueryParameter("password", options.password)

           Picasso.get().load(uri.build()).config(Bitmap.Config.RGB_565).error(R.drawable.ic_close).fit().centerInside().into(holder.mImage)

        } catch (e: PDFException) {
            e.printStackTrace()
        }

        holder.mView.setOnClickListener {
            listener.onTocItemListenerClicked(pdfBookmark)
        }
    }

    override fun getItemCount(): Int = mValues.size

    class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mTitle: TextView = mView.findViewById(R.id.txt_title)!!
        val mPage: TextView = mView.findViewById(R.id.txt_page)!!
        val mImage: ImageView = mView.findViewById(R.id.img_page)!!

        var mItem: Bookmark? = null
    }

    interface TocItemListener {
        fun onTocItemListenerClicked(bookmark: Bookmark)
    }
}
