/*
 * Models a button element with a growing list of actions, two string values named normal and
 * click, and a private flag that toggle flips and reset sets to true.
 */
package com.allalin.pageslibrary.models

import java.io.Serializable

class TWXButton(id: String, top: Double, bottom: Double, left: Double, right: Double) : TWXTwixlElement(id, top, bottom, left, right, false), Serializable {

    val actions: ArrayList<TWXAction>
    var normal: String = ""
    var click: String = ""

    /**
     * Starts false, so normalIsVisible() reports false until reset or toggle is called.
     */
    private var normalIsVisible: Boolean = false

    val isValid: Boolean
        get() = isValidWidthHeight()

    override fun getElevation(parent: TWXMediaHolder): Int = when (parent) {
        is TWXPage -> 21
        is TWXState -> 21
        is TWXScrollable -> 12
        else -> 0
    }

    init {
        this.actions = ArrayList()
    }

    fun normalIsVisible(): Boolean {
        return normalIsVisible
    }

    fun addAction(action: TWXAction) {
        actions.add(action)
    }

    fun toggle() {
        normalIsVisible = !normalIsVisible
    }

    fun reset() {
        normalIsVisible = true
    }
}
