package com.allalin.articlelibrary.ui.collection.base.calculator

import android.content.Context
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.layoutManager.TWXLayoutData
import needle.Needle
import kotlin.math.floor

/**
 * Lays items out in a packed grid on a background thread and hands the result to the manager on
 * the main thread; manager and numberOfColumns must be set before start is called.
 */
abstract class TWXNewBaseCalculator(val context: Context) {
    var manager: TWXFreeFlowLayoutManager? = null // Required
    var numberOfColumns = 0 // Required

    public var spacing = 0
    private var isRenewDataHappening = false

    fun start(size: Int) {
        if(size <= 0) return; //don't initialize with no items.

        manager ?: return;
        if (manager!!.height == 0 || manager!!.width == 0) return;
        // Only one layout pass runs at a time; the flag is cleared on the main thread after the
        // result is handed over, so calls made meanwhile are dropped rather than queued.
        if (isRenewDataHappening) return

        isRenewDataHappening = true

        Needle.onBackgroundThread().execute {
            layout(manager!!.height, manager!!.width, size)
        }
    }

    protected abstract fun getItemStyle(position: Int):TWXIStyle?

    /*
    Get the first value which is larger than zero and smaller than the last value, or otherwise get last value to use column.
     */
    private fun getColumnValue(vararg size: Double): Double {
        size.forEach {
            // A span wider than the usable width is clamped to the full width, e.g. colSpan 5 with
            // stepSize 100 and relevant 400 gives 400.
            if (it > 0 && it < size[size.size - 1]) {
                return it
            }
        }
        return size[size.size - 1]
    }

    /*
    On the first row the rowsize must be larger than half the spacing, otherwise it must be larger than the spacing. If no value qualifies, 0 is returned.
     */
    private fun getRowValue(firstRow:Boolean, vararg size: Double): Double {
        size.forEach {
            if(firstRow){
                // Integer division: with spacing 5 the first-row threshold is 2, not 2.5.
                if(it > spacing/2){
                    return it
                }
            }else{
                if (it > spacing) {
                    return it
                }
            }
        }

        return 0.0
    }

    /*
    Size is based on the amount of cells.
     */
    private fun layout(viewHeight: Int, viewWidth: Int, collectionSize: Int) {
        val allTheLayoutData = ArrayList<TWXLayoutData>()
        val currentLayoutData = ArrayList<TWXLayoutData>()

        //We keep track of the columns and rows in here on the same time we count the row sizes and column sizes. We use a half spacing on the first and last row.

        val horizontal = manager!!.canScrollHorizontally()
        // Coordinates are computed as if scrolling vertically; for a horizontal manager the
        // spacings are swapped here and every rectangle is flipped back with reverse at the end.
        val sL = if (horizontal) manager!!.spacingLeft else manager!!.spacingTop
        val relevantTop = sL.toDouble()

        val sT = if (horizontal) manager!!.spacingTop else manager!!.spacingLeft
        val relevantLeft = sT.toDouble()

        val sB = if (horizontal) manager!!.spacingBottom else manager!!.spacingRight
        val relevant = (if (horizontal) viewHeight else viewWidth) - relevantLeft - sB
        // Each column step is the usable cross-axis length split evenly, so colSpan and rowSpan
        // are multiples of it; numberOfColumns must be set above zero before start.
        val stepSize = relevant / numberOfColumns
        val relevantRight = relevant + relevantLeft

        var top = relevantTop
        var left = relevantLeft

        var bottomOfShortest = -1.0
        var i = 0
        var startedNewRow = 0

        while(i < collectionSize) {
            var fit = 0
            var indexInLayoutToStoreHorizontalItem = 0

            var colSize = 0.0
            var rowSize = 0.0

            while (true) { //Aka row size
                if(getItemStyle(i) != null) { //Check if this is something we need to remove
                    val styleToUse = getItemStyle(i)!!
                    // The first row only adds half the spacing, matching the half spacing trimmed
                    // off the last row, so the outer gaps equal half an inner gap.
                    rowSize = if (startedNewRow > 0) {
                        TWXPixelKit.scaledPixel(styleToUse.rowHeight.toFloat(), context) + spacing.toDouble()
                    } else {
                        TWXPixelKit.scaledPixel(styleToUse.rowHeight.toFloat(), context) + (spacing / 2).toDouble()
                    }

                    colSize = styleToUse.colSpan * stepSize
                    var rowSpanSize = styleToUse.rowSpan * stepSize

                    colSize = getColumnValue(colSize, relevant)
                    // The scaled row height is tried before the rowSpan size; when neither is
                    // above the threshold the item gets a height of zero and is skipped.
                    rowSize = getRowValue(startedNewRow == 0, rowSize, rowSpanSize)
                }else{// the item has no style, so it gets no size.
                    colSize = 0.0
                    rowSize = 0.0
                }

                // A zero-sized item gets an empty frame, so the result stays positional: the
                // manager lays out position i from entry i.
                if (colSize == 0.0 || rowSize == 0.0) {
                    //The item didn't have a height, so we skip it
                    allTheLayoutData.add(TWXLayoutData(i.toString(), top, top, relevantLeft, relevantLeft, false))
                    i++
                    left = relevantLeft
                    fit = 1

                    if (floor(left + colSize) > floor(relevantRight) || i >= collectionSize) {
                        break
                    }
                } else {
                    // When the first item keeps the same size as in the previous layout, the
                    // earlier first-item position is reused so the content does not jump.
                    if (i == 0 && manager!!.layoutData != null && !manager!!.layoutData!!.isEmpty()) {
                        if (floor(rowSize) == floor(manager!!.layoutData!![0].height) && floor(colSize) == floor(manager!!.layoutData!![0].width)) {
                            top = manager!!.firstHeightItemTop
                            left = manager!!.firstWidthItemLeft
                        }
                    }

                    if (currentLayoutData.size > 0) { //Not the first item, so calculate from the last item
                        fit = 0
                        indexInLayoutToStoreHorizontalItem = 0
                        // Looks for the first horizontal gap left by items that were removed from
                        // the current row before falling back to appending after the last one.
                        for (a in currentLayoutData.indices) {
                            val item = currentLayoutData[a]
                            val newLeft = if (a>0) currentLayoutData[a - 1].right else relevantLeft

                            if(floor(newLeft+colSize) <= floor(item.left)){
                                left = newLeft
                                fit = 1
                                indexInLayoutToStoreHorizontalItem = a
                                break
                            }
                        }

                        val lastInThatRow = currentLayoutData[currentLayoutData.size-1]

                        if (fit == 0 && floor(lastInThatRow.right + colSize) <= floor(relevantRight)) {
                            left = lastInThatRow.right
                            fit = 1
                            indexInLayoutToStoreHorizontalItem = currentLayoutData.size
                        }
                    } else { //First item in list, so we can place it easy
                        fit = 1
                        left = relevantLeft
                        indexInLayoutToStoreHorizontalItem = 0
                    }

                    //Something before indicating that the item couldn't fit
                    if (fit == 0) {
                        //Does not fit horizontally, so we continue to the next row.
                        break
                    } else {
                        val layoutCurItem: TWXLayoutData
                        // An item wider than the remaining space is placed at the left edge rather
                        // than past the right edge.
                        if (floor(left + colSize) > floor(relevantRight) ) {
                            layoutCurItem = TWXLayoutData(i.toString(), top, top + rowSize, relevantLeft, relevantLeft + colSize, keepOnScreen(i))
                        } else {
                            layoutCurItem = TWXLayoutData(i.toString(), top, top + rowSize, left, left + colSize, keepOnScreen(i))
                        }

                        //We also keep track of the bottom of the shortest item
                        if (floor(bottomOfShortest) == -1.0 || floor(bottomOfShortest) > floor(layoutCurItem.bottom)) {
                            bottomOfShortest = layoutCurItem.bottom
                        }

                        allTheLayoutData.add(layoutCurItem)
                        // currentLayoutData is kept sorted by left edge so the gap search above
                        // can compare neighbours.
                        currentLayoutData.add(indexInLayoutToStoreHorizontalItem, layoutCurItem)

                        //If the next item cant fit horizontally, we continue with loop iterations. As we reached the end of the column.
                        i++

                        if (floor(left + colSize) > floor(relevantRight) || i >= collectionSize) {
                            break
                        }
                    }
                }
            }

            //Switch to the next row using relevantSpacing version
            startedNewRow++
            var nextShortest = -1.0 //Here we save the bottom of the shortest item in the currentLayout

            // Here we remove the itemsCreated (not their column) that are no longer in our current layout because they are not the shortest item.
            var j = currentLayoutData.size - 1
            // Items ending at or above the shortest bottom are dropped, freeing their columns; the
            // next row then starts at that bottom. Walking backwards keeps the indices valid while
            // removing.
            while(j >= 0){
                val curItem = currentLayoutData[j]

                if (floor(curItem.bottom) <= floor(bottomOfShortest)) {
                    top = curItem.bottom
                    currentLayoutData.removeAt(j)
                } else if (floor(nextShortest) == -1.0 || floor(nextShortest) > floor(curItem.bottom)) {
                    nextShortest = curItem.bottom
                }
                j--
            }
            bottomOfShortest = nextShortest
        }

        var longestColumn = 0.0
        for(item in currentLayoutData){
            if(floor(item.bottom) > floor(longestColumn)){
                longestColumn = item.bottom
            }
        }

        //Trim half the spacing off the items that end the layout.
        for(j in currentLayoutData.indices.reversed()){
            val item = currentLayoutData[j]
            val allItemsCreatedIndex = allTheLayoutData.indexOf(item)
            // The style is looked up by the position in currentLayoutData, not by the item's own
            // id.
            val styleToUse = getItemStyle(j)

            if(styleToUse != null && floor(item.bottom) >= floor(longestColumn) ){
                if(styleToUse.rowHeight > 0) {

                    val bottomCur = item.height - spacing.toDouble() / 2
                    val widthToUse = item.width

                    val layoutCurItem = TWXLayoutData(item.id, item.top, item.top + bottomCur, item.left, item.left + widthToUse, item.isKeepOnScreen)
                    // The trimmed copy is inserted at the old index before the original is
                    // removed, so the order of allTheLayoutData is kept.
                    allTheLayoutData.add(allItemsCreatedIndex, layoutCurItem)
                    allTheLayoutData.remove(item)
                }
            }
        }

        if (!horizontal) {
            Needle.onMainThread().execute {
                // Assigned on the main thread together with clearing the flag, so the manager
                // never sees a half-built list.
                manager!!.layoutData = allTheLayoutData
                isRenewDataHappening = false
            }
        } else {

            for (data in allTheLayoutData) {
                data.reverse()
            }

            Needle.onMainThread().execute {
                manager!!.layoutData = allTheLayoutData
                isRenewDataHappening = false
            }
        }
    }

    protected abstract fun keepOnScreen(position: Int):Boolean;
}
