/*
 * Holds one hit as two mutable fields that start as page 0 and no sentence, so the code that makes
 * a hit fills them in after construction.
 */
package com.allalin.pdflibrary.models

// one search hit: the zero-based page and the sentence around the match
class TWXPdfSearchItem {
    var pageNumber: Int = 0
    var matchSentence: String? = null
}
