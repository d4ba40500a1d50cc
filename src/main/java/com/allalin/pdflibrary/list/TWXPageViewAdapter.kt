package com.allalin.pdflibrary.list

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.foxit.sdk.PDFException
import com.squareup.picasso.Picasso
import com.allalin.pdflibrary.R
import com.allalin.pdflibrary.models.TWXPdfReaderOptions

/**
 * [RecyclerView.Adapter] that displays the pages of a PDF as thumbnails.
 */
class TWXPageViewAdapter(
    private val listener: TWXPageViewListener,
    private val options: TWXPdfReaderOptions,
    private val viewRadius: Int
) : RecyclerView.Adapter<TWXPageViewAdapter.ViewHolder>() {

    /**
     * View types: 0 is the empty leading slot in two-up, 1 even positions (left layout), 2 odd
     * positions (right layout), 3 the single-page centered layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (options.isTwoUp()) {
            if(position == 0) {
                0
            } else {
                if(position%2 == 0) {
                    1
                } else {
                    2
                }
            }
        } else {
            3
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout:Int
        val view: View
        // The leading slot is a bare LinearLayout with no layout resource, so -1 marks it; it has
        // no image view or page number, so the binding below skips it.
        if(viewType == 0) {
            view = LinearLayout(parent.context)
            layout = -1
        } else {
            layout = if(viewType == 1) R.layout.fragment_page_item_left else {
                if(viewType == 2) R.layout.fragment_page_item_right else R.layout.fragment_page_item_center
            }
            view = LayoutInflater.from(parent.context)
                .inflate(layout, parent, false)
        }
        // Every row gets the fixed height viewRadius, whatever the page's shape.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewRadius)
        return ViewHolder(view, layout)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    /**
     * Highlights the whole open spread: in two-up with page 3 open, page 4 is also highlighted (4
     * == 3 + 1, even), and with page 4 open, page 3 is (3 == 4 - 1, odd).
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The page currently open in the reader.
        val adaptedPosition = options.page
        // In twoUp mode, the first page is an empty space, so the positions need to be adjusted.
        // The position of this holder being bound should be the actual position. If the position is
        // 1, in single up mode, then that means actual PDF page 1. In twoUp mode however, that means
        // actual PDF page 0 needs to be displayed.
        val pagePosition = if(options.isTwoUp()) position - 1 else position
        // The current page gets the focus background.
        if(pagePosition == adaptedPosition) {
            holder.view.background =
                ColorDrawable(options.focusBackground)
        } else if(adaptedPosition == 0 && position == 0 && options.isTwoUp()) {
            // The empty leading slot next to page 0 is highlighted as well.
            holder.view.background =
                ColorDrawable(options.focusBackground)
        } else if (pagePosition == adaptedPosition + 1 && pagePosition % 2 == 0 && options.isTwoUp()) {
            // In twoUp mode, the facing page of the current page is highlighted as well.
            holder.view.background =
                ColorDrawable(options.focusBackground)
        } else if (pagePosition == adaptedPosition - 1 && pagePosition % 2 == 1 && options.isTwoUp()) {
            // Same for a facing page on the other side.
            holder.view.background =
                ColorDrawable(options.focusBackground)
         } else {
            // All other pages have no background.
            holder.view.background =
                ColorDrawable(Color.TRANSPARENT)
        }

        // This is how you get the pageNumber from the adapter, by using the onClickListener to send it back.
        val pageNumber = pagePosition;
        // pageNumber is a fresh val per bind, so the click reports the page bound here even after
        // the holder is reused.
        holder.view.setOnClickListener(View.OnClickListener {v: View? ->
            listener.onPagePressed(pageNumber)
        })

        if(holder.numberText != null) {
            // Page numbers are shown 1-based.
            holder.numberText.text = (pagePosition + 1).toString();
        }

        if(holder.imageView != null) {
            // Regardless of the viewType, the ImageView should be populated.
            val builder = Uri.Builder()
            builder.path(options.path)
            // Page and password go into the query, so each page of a file gets a distinct Uri.
            builder.appendQueryParameter("page", "" + pagePosition)
            builder.appendQueryParameter("password", options.password)
            val uri = builder.build()

            // Clears the recycled holder's old bitmap so a previous page isn't shown while this
            // one loads.
            holder.imageView?.setImageBitmap(null)
            var width = viewRadius.toDouble()
            var height = viewRadius.toDouble()
            // If the page size can't be read, the ratio falls back to square.
            try {
                val page = options.getDoc()!!.getPage(pagePosition)
                width  = page.width.toDouble()
                height = page.height.toDouble()
            } catch (e: PDFException) {
                e.printStackTrace()
            }

            val constraintSet = ConstraintSet()
            // holder.constraintSet is the layout resource id; reloading it each bind stops a
            // previous page's ratio from carrying over.
            constraintSet.load(holder.view.context, holder.constraintSet)
            // e.g. a 612 x 792 page gives "612.0:792".
            val ratio = width.toString() + ":" + height.toInt()
            constraintSet.setDimensionRatio(holder.imageView.id, ratio)
            // Decodes into at most viewRadius square with RGB_565 (2 bytes per pixel), keeping the
            // page's aspect via centerInside.
            Picasso.get().load(uri).config(Bitmap.Config.RGB_565).resize(viewRadius, viewRadius).centerInside().into(
                holder.imageView)
            val layout = holder.view as ConstraintLayout
            // The cast requires the item layouts to have a ConstraintLayout root.
            layout.setConstraintSet(constraintSet)
        }
    }

    override fun getItemCount(): Int {
        // Two-up adds one item for the empty leading slot; with no document, or if pageCount
        // throws, the error is reported and the list is empty.
        if(options.getDoc() != null) {
            try {
                return if (options.isTwoUp()) {
                    options.getDoc()!!.pageCount + 1
                } else options.getDoc()!!.pageCount
            } catch (e: PDFException) {
                listener.onPDFError(e)
            }
        }
        return 0
    }

    class ViewHolder(val view: View, constriantsetId:Int) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView? = view.findViewById(R.id.imageView)
        val numberText: TextView? = view.findViewById(R.id.page_number)
        val progressBar: ProgressBar? = view.findViewById(R.id.progressBar)
        val constraintSet = constriantsetId

    }

    public interface TWXPageViewListener {
        fun onPagePressed(page:Int)
        fun onPDFError(ex: PDFException)
    }
}
