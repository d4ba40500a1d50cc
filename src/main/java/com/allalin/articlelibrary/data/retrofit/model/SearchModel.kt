/*
 * The list starts empty and stays empty when the answer has no items field.
 */
package com.allalin.articlelibrary.data.retrofit.model

/**
 * Answer of the remote search: the matching content item ids, best match first.
 */
class SearchModel {
    var items: List<String> = ArrayList()
}
