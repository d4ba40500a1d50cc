/*
 * Models a view state as a media holder whose url is the file path set through setFile, with
 * number 0 and elevation 0. Its content width and height are its own scaled width and height. The
 * constructor starts the strings empty, gives the holder empty button, movie, sound and webviewer
 * lists, and then adds background views sized to its own width and height.
 */
package com.allalin.pageslibrary.models

import java.util.ArrayList

class TWXState(id: String, top: Double, bottom: Double, left: Double, right: Double) : TWXMediaHolder(id, top, bottom, left, right, false) {

    /**
     * Returns the file field as is, so it reads as an empty string until setFile is called.
     */
    override val url: String
        get() {
            return file
        }

    private var file: String
    var full: String
    var name: String
    var scale: Double = 0.toDouble()

    val isValid: Boolean
        get() = true

    fun setFile(file: String?) {
        this.file = file!!
    }

    override val number: Int
        get() = 0

    override fun getContentW(scale: Double): Int {
        return getWidth(scale)
    }

    override fun getContentH(scale: Double): Int {
        return getHeight(scale)
    }

    override fun getElevation(parent: TWXMediaHolder): Int {
        return 0
    }

    init {
        this.file = ""
        this.name = ""
        this.full = ""

        // The empty lists are set before addBackgroundViews runs below, so the state starts with
        // no buttons or media of its own.
        super.addButtons(ArrayList<TWXButton>())
        super.movies = ArrayList<TWXMovie>()
        super.sounds = ArrayList<TWXSound>()
        super.webviewers = ArrayList<TWXWebviewer>()

        addBackgroundViews(this.width, this.height, true, true, true)
    }
}
