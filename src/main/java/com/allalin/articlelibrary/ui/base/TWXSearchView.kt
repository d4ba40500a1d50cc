/*
 * Search field built from an inflated layout holding an icon and an EditText, added as this view's
 * only child. The view watches its own text, swapping the icon between search and close and
 * forwarding each change to the optional listener. Taps on the view focus the field and show the
 * keyboard, and the icon clears the text when any is present.
 */
package com.allalin.articlelibrary.ui.base

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXPixelKit

class TWXSearchView(context: Context?) : LinearLayout(context), TextWatcher {
    /**
     * Inflated with no root; init later adds it as a child with 50dp height and 10 margins on each
     * side.
     */
    private val parent: LinearLayout = inflate(context, R.layout.search_view_layout, null) as LinearLayout
    private val icon: ImageView
    private val editText: EditText
    var onTextChangedListener: OnTextChangedListener? = null

    /**
     * The view must sit in an AppCompatActivity context, since the cast fails otherwise.
     */
    private fun onClickParent() {
        if (editText.requestFocus()) {
            TWXActivityKit.showKeyboard(context as AppCompatActivity)
        }
    }

    fun setForegroundColor(color: Int) {
        editText.setTextColor(color)
        val colors = TWXColorKit.setButtonColorTint(color, color, color)
        icon.imageTintList = colors
    }

    /**
     * Tints the inflated child's background rather than this view's own.
     */
    override fun setBackgroundColor(color: Int) {
        val colors = TWXColorKit.setButtonColorTint(color, color, color)
        parent.backgroundTintList = colors
    }

    /**
     * Clearing the text fires onTextChanged, which turns the icon back to search.
     */
    private fun onClickIcon() {
        if (editText.text.isEmpty()) {
            if (editText.requestFocus()) {
                TWXActivityKit.showKeyboard(context as AppCompatActivity)
            }
        } else {
            editText.setText("")
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.isEmpty()) {
            icon.setImageResource(R.drawable.ic_search)
        } else {
            icon.setImageResource(R.drawable.ic_close)
        }
        if (onTextChangedListener != null) {
            onTextChangedListener!!.onTextChanged(this, s)
        }
    }

    /**
     * Puts the cursor after the new text.
     */
    fun setEditText(text: String) {
        editText.setText(text)
        editText.setSelection(text.length)
    }

    override fun afterTextChanged(s: Editable) {}

    interface OnTextChangedListener {
        fun onTextChanged(searchView: TWXSearchView, s: CharSequence)
    }

    /**
     * Runs after parent is inflated, so its children can be looked up; at density 2, 50dp gives
     * 100px.
     */
    init {
        val resources = resources
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics).toInt()
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, height)
                .apply { TWXPixelKit.setScaledMargins(this as MarginLayoutParams, 10f, 10f, 10f, 10f, context!!) }
        icon = parent.findViewById<ImageView>(R.id.icon)!!
        icon.setOnClickListener { onClickIcon() }
        editText = parent.findViewById<EditText>(R.id.search_txt)!!
        editText.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        editText.addTextChangedListener(this)
        setOnClickListener { onClickParent() }
        addView(parent, layoutParams)
    }
}
