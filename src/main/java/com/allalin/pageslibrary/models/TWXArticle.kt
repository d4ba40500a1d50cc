/*
 * Holds an article's title, name and landscape and portrait page lists, read through getters that
 * never return null for the title or the lists.
 */
package com.allalin.pageslibrary.models

import java.io.Serializable

class TWXArticle : Serializable {

    var landscapePages: java.util.ArrayList<TWXPage>? = null
        get() {
            if (field == null) {
                return java.util.ArrayList<TWXPage>()
            }
            return field
        }

    var portraitPages: java.util.ArrayList<TWXPage>? = null
        get() {
            if (field == null) {
                return java.util.ArrayList<TWXPage>()
            }
            return field
        }
        set(pages) {
            field = pages
        }

    var title: String? = null
        get() {
            if (field == null) {
                return ""
            }
            return field
        }

    var backgroundMusicPlaylist: String? = null

    private var name: String? = null

    fun getName(): String? {
        return name
    }

    fun setName(name: String) {
        // Each space becomes a hyphen, so "My Article" is stored as "My-Article".
        this.name = name.replace(" ".toRegex(), "-")
    }

    var pagescount: Int = 0

    val isValid: Boolean
        get() = name != ""

    fun hasLandscapePages(): Boolean {
        return landscapePages?.isNotEmpty() ?:false
    }

    fun hasPortraitPages(): Boolean {
        return portraitPages?.isNotEmpty() ?:false
    }

    override fun toString(): String {
        // Throws NullPointerException if setName was never called.
        return this.name!!
    }
}
