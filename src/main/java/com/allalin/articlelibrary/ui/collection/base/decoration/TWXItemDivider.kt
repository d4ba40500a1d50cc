package com.allalin.articlelibrary.ui.collection.base.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing between the cells of a collection, along one axis (orientation 1 = top and bottom, 0 =
 * left and right). Along the scroll axis the calculator gives each cell half a spacing on the first
 * and last row and a full spacing between, so the first maxDifference items get no leading inset
 * and the last maxDifference no trailing one. Across it the columns touch, so each cell takes half
 * a spacing on the sides it shares with a neighbour: none before the first column (position %
 * maxDifference == 0) or after the last. With draw on, the gaps are filled with the colour (debug view).
 */
class TWXItemDivider(private val orientation: Int, var value: Int, color: Int, private var draw: Boolean) : RecyclerView.ItemDecoration() {
    private var maxDifference = 1
    private val paint = Paint().apply { this.color = color }

    fun setDraw(draw: Boolean) {
        this.draw = draw
    }

    fun setMaxDifference(maxDifference: Int) {
        this.maxDifference = maxDifference.coerceAtLeast(1)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = state.itemCount
        val acrossScroll = (orientation == 0) != (parent.layoutManager?.canScrollHorizontally() == true)
        val first = if (acrossScroll) position % maxDifference == 0 else position in 0 until maxDifference
        val last = if (acrossScroll) position % maxDifference == maxDifference - 1 else position >= count - maxDifference
        val leading = if (first) 0 else value / 2
        val trailing = if (last) 0 else value - value / 2
        if (orientation == 1) {
            outRect.set(0, leading, 0, trailing)
        } else {
            outRect.set(leading, 0, trailing, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (!draw) return
        val lm = parent.layoutManager ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (orientation == 1) {
                c.drawRect(child.left.toFloat(), (child.top - lm.getTopDecorationHeight(child)).toFloat(), child.right.toFloat(), child.top.toFloat(), paint)
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + lm.getBottomDecorationHeight(child)).toFloat(), paint)
            } else {
                c.drawRect((child.left - lm.getLeftDecorationWidth(child)).toFloat(), child.top.toFloat(), child.left.toFloat(), child.bottom.toFloat(), paint)
                c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + lm.getRightDecorationWidth(child)).toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }
}
