/*
 * Hosts a TWXMultistateView that fills the layout and, above it, a row of dots aligned to the
 * bottom edge that acts as a page indicator. setMultistate sets up the view and its scale and
 * resolves the dot colors from strings. It rebuilds one dot per state and, after a deferred step,
 * sizes and centers the view. TWXMultistateView then calls onNewPage, which paints the dot at the
 * page index in the active color and all others in the inactive color.
 */
package com.allalin.pageslibrary.views.multistate

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXMultistate

class TWXMultistateContainer(context:Context):RelativeLayout(context), TWXMultistateView.OnNewPageListener {

    /**
     * Children are cleared and rebuilt on each setMultistate call; a child's index is the page
     * number it stands for.
     */
    private val indicatorBar:LinearLayout = LinearLayout(context).apply {
        gravity = Gravity.CENTER
        orientation = LinearLayout.HORIZONTAL
    }

    /**
     * Both stay 0 (fully transparent) until setMultistate parses them, so page changes reported
     * earlier paint invisible dots.
     */
    private var activeColor:Int = 0
    private var inactiveColor:Int = 0
    val multistateView:TWXMultistateView = TWXMultistateView(context)
    init {
        multistateView.setNewPageListener(this)

        val indicatorHeight = resources.getDimensionPixelSize(R.dimen.indicator_height)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, indicatorHeight).apply { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) }
        // The view is added before the indicator bar, so the bar is drawn on top of its bottom
        // edge.
        this.addView(multistateView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        this.addView(indicatorBar, params)
    }


    fun setMultistate(multistate:TWXMultistate, listener:TWXArticleRecyclerPageAdapter.AdapterListener?, pageNumber:Int, scale:Double){
        multistateView.setMultistate(multistate, listener, pageNumber)
        multistateView.scale = scale

        val scrollViewIndicatorOpacity = multistate.scrollViewIndicatorOpacity

        val container = this
        // Runs later on the UI thread so the container's width and height are read after layout
        // rather than during this call.
        post {
            try {
                // Leftover space around the multistate view, split evenly into margins
                val excessWidth = container.width % multistate.getWidth(scale) + ((Math.floor(container.width.toDouble() / multistate.getWidth(scale)).toInt()) - 1) * multistate.getWidth(scale)
                val excessHeight = container.height % multistate.getHeight(scale) + ((Math.floor(container.height.toDouble() / multistate.getHeight(scale)).toInt()) - 1) * multistate.getHeight(scale)

                val params = RelativeLayout.LayoutParams(multistate.getWidth(scale), multistate.getHeight(scale))
                params.apply {
                    bottomMargin = excessHeight / 2
                    topMargin = excessHeight / 2
                    leftMargin = excessWidth / 2
                    rightMargin = excessWidth / 2
                }
                multistateView.layoutParams = params
            }
            catch (e:Exception){ Log.e(javaClass.name, e.message!!)}
        }

        // Must precede the dot loop, which paints every new dot with inactiveColor.
        inactiveColor = parseColor(multistate.scrollViewIndicatorInactiveColor)
        activeColor = parseColor(multistate.scrollViewIndicatorActiveColor)
        indicatorBar.setBackgroundColor(parseColor(multistate.scrollViewIndicatorBackgroundColor, scrollViewIndicatorOpacity))

        // Without this, repeated calls would append dots and break the index-to-page match.
        indicatorBar.removeAllViews()

        if (multistate.isShowScrollViewIndicator) {
            for (i in 0 until multistate.states.size) {
                val imageView = ImageView(context)
                imageView.setLayerType(View.LAYER_TYPE_NONE, null)
                val shapeDrawable = ShapeDrawable(OvalShape())
                val dimension = resources.getDimensionPixelSize(R.dimen.dot_diameter)
                shapeDrawable.paint.color = inactiveColor
                shapeDrawable.intrinsicHeight = dimension
                shapeDrawable.intrinsicWidth = dimension
                imageView.setImageDrawable(shapeDrawable)

                val params = LinearLayout.LayoutParams(dimension, dimension)
                val margin = resources.getDimensionPixelSize(R.dimen.padding_indicator)
                params.leftMargin = margin
                params.rightMargin = margin
                params.bottomMargin = margin
                params.topMargin = margin

                indicatorBar.addView(imageView, params)
            }
            indicatorBar.visibility = View.VISIBLE
        }
        else {
            indicatorBar.visibility = View.GONE
        }

    }


    /**
     * Keeps only RGB from the parsed color and takes alpha from opacity, truncated: 0.5 gives 127.
     * Any exception yields fully transparent black.
     */
    private fun parseColor(colorString: String?, opacity:Double):Int{
        try {
            val color = parseColor(colorString)
            return Color.argb((opacity * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))
        }
        catch (e:Exception){
            return Color.argb(0, 0, 0, 0)
        }
    }
    /**
     * Null or empty input gives transparent, and "FF0000" becomes "#FF0000". Both "0" and "#0" map
     * to white, and unparsable strings fall through to transparent.
     */
    private fun parseColor(color:String?):Int {
        if(TextUtils.isEmpty(color)) return Color.TRANSPARENT
        try {
            val parseColor = if (!color!!.startsWith("#")) "#$color" else color
            return Color.parseColor(if(parseColor == "#0") "#FFFFFF" else parseColor)
        }
        catch (e:Exception){}
        return Color.TRANSPARENT
    }

    fun setRecycledViewPool(recycledViewPool:RecyclerView.RecycledViewPool?){ multistateView.setRecycledViewPool(recycledViewPool) }


    /**
     * Replaces each dot's drawable instead of recoloring the old one. A page number outside the
     * dot range leaves every dot inactive.
     */
    override fun onNewPage(page: Int) {
        for (i in 0 until indicatorBar.childCount) {
            val view = indicatorBar.getChildAt(i)
            if (view is ImageView) {
                val shapeDrawable = ShapeDrawable(OvalShape())
                val dimension = resources.getDimensionPixelSize(R.dimen.dot_diameter)
                shapeDrawable.intrinsicHeight = dimension
                shapeDrawable.intrinsicWidth = dimension

                if (page == i) shapeDrawable.paint.color = activeColor
                else shapeDrawable.paint.color = inactiveColor

                view.setImageDrawable(shapeDrawable)
            }
        }
    }
}
