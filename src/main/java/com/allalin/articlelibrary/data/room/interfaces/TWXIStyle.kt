/*
 * Read-only grid size contract whose three values are doubles, so spans may be fractional.
 */
package com.allalin.articlelibrary.data.room.interfaces

/**
 * Grid size of a cell: colSpan and rowSpan in grid steps, rowHeight in points (0 when the row
 * height follows the span).
 */
interface TWXIStyle {
    val rowHeight: Double
    val colSpan: Double
    val rowSpan: Double
}
