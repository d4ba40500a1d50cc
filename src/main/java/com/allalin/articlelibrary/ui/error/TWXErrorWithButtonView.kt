package com.allalin.articlelibrary.ui.error

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXBackgroundImageKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.ui.base.TWXButton
import com.allalin.articlelibrary.ui.base.TWXLabel
import needle.Needle

/**
 * This is a view that will be used for error messages. It sets up views
 * with a title, description and a refresh button.
 */
class TWXErrorWithButtonView : RelativeLayout {
    private val titleLabel: TWXLabel
    private var descriptionLabel: TWXLabel
    private var refreshButton: TWXButton? = null
    private var style: TWXCollectionStyle? = null
    private var topMessageSet = false

    /**
     * Constructor for TWXErrorWithButtonView with resource Strings
     *
     * @param context            Context Context.
     * @param titleId            Int title string id.
     * @param descriptionId      Int description string id.
     * @param buttonLabelId      Int buttonLabel string id.
     * @param completionCallback TWXCallback Callback
     */
    constructor(
        context: Context?, titleId: Int, descriptionId: Int, buttonLabelId: Int,
        completionCallback: TWXCallback?
    ) : this(
        context,
        TWXTranslationKit.translate(context!!, titleId),
        TWXTranslationKit.translate(context, descriptionId),
        TWXTranslationKit.translate(context, buttonLabelId),
        completionCallback
    )

    /**
     * Constructor for TWXErrorWithButtonView.
     *
     * @param context            Context Context.
     * @param title              String Title string.
     * @param description        String Description string.
     * @param buttonLabel        String buttonLabel.
     * @param completionCallback TWXCallback Completion callback.
     */
    constructor(
        context: Context?,
        title: String?,
        description: String?,
        buttonLabel: String?,
        completionCallback: TWXCallback?
    ) : super(context) {

        // Setup view
        val scrollView = LinearLayout(context)
        // Despite its name this is a plain vertical LinearLayout, not a scrolling view, centered
        // in the parent.
        scrollView.orientation = LinearLayout.VERTICAL
        scrollView.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        var layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        layoutParams.addRule(CENTER_IN_PARENT)
        addView(scrollView, layoutParams)

        // Title text is 17 scaled by 1.5 on phones and by 2 on tablets, so 25.5 or 34.
        var scale = 1.5.toFloat()
        if (TWXDeviceKit.isTablet(context!!)) {
            scale = 2.toFloat()
        }

        // Add title
        titleLabel = TWXLabel(context, title)
        titleLabel.id = R.id.my_title
        titleLabel.textSize = 17 * scale
        titleLabel.gravity = Gravity.CENTER
        TWXPixelKit.setScaledPadding(titleLabel, 0f, 20f, 0f, 10f, context)
        scrollView.addView(titleLabel)

        // Add description
        descriptionLabel = TWXLabel(context, description)
        descriptionLabel.id = R.id.my_description
        descriptionLabel.gravity = Gravity.CENTER
        TWXPixelKit.setScaledPadding(descriptionLabel, 0f, 20f, 0f, 20f, context)
        scrollView.addView(descriptionLabel)

        // Default background and text color
        setBackgroundColor(Color.BLACK)
        descriptionLabel.setTextColor(Color.WHITE)
        titleLabel.setTextColor(Color.WHITE)

        // Add button, if set
        if (!TextUtils.isEmpty(buttonLabel)) {
            refreshButton = TWXButton(context, buttonLabel)
            refreshButton?.setTextColor(Color.WHITE)
            refreshButton?.setText(buttonLabel)
            refreshButton?.width = LayoutParams.WRAP_CONTENT

            // Default style
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.RECTANGLE
            shape.setStroke(2, Color.WHITE)
            shape.cornerRadius = 10f
            refreshButton?.background = shape

            // Listener
            refreshButton?.setOnClickListener {
                // Post a callback
                Needle.onMainThread().execute {
                    if (completionCallback != null) {
                        completionCallback.callback()
                    }
                }
            }

            // Set in relative layout, and add to scrollview
            val rl = RelativeLayout(context)
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(CENTER_IN_PARENT)
            rl.addView(refreshButton, layoutParams)
            scrollView.addView(rl)
        }
    }

    /**
     * Callback to set the foreground text color.
     *
     * @param color Int color.
     */
    fun setForegroundTextColor(color: Int) {
        descriptionLabel.setTextColor(color)
        titleLabel.setTextColor(color)
    }

    /**
     * Configures this view, either after an error, or after a page reload.
     *
     * @param title              String Title.
     * @param error              String Error.
     * @param buttonErrorMessage String Button error message.
     */
    fun configureWithError(title: String, error: String, buttonErrorMessage: String) {
        // After a top message, its container (the last child) is removed, the centered labels
        // take the title, error and button text passed in, with their style and callback.
        if (topMessageSet) {
            removeViewAt(childCount - 1)
            descriptionLabel = findViewById<TWXLabel>(R.id.my_description)!!
            // Clearing the flag makes the call below take the else branch, which restyles the
            // existing labels.
            topMessageSet = false
            configureWithError(title, error, buttonErrorMessage)
        } else {
            // Title
            if (title.isEmpty()) {
                titleLabel.visibility = View.GONE
            } else {
                titleLabel.text = title
                titleLabel.visibility = View.VISIBLE
            }

            // Error
            if (error.isEmpty()) {
                descriptionLabel.visibility = View.GONE
            } else {
                descriptionLabel.text = error
                descriptionLabel.visibility = View.VISIBLE
            }

            // Button error message
            if (buttonErrorMessage.isEmpty()) {
                // Empty strings hide their element instead of showing blank text.
                refreshButton?.visibility = View.GONE
            } else {
                refreshButton?.text = buttonErrorMessage
                refreshButton?.visibility = View.VISIBLE
            }
        }
    }

    fun configureWithErrorTopMessage(error: String) {
        titleLabel.visibility = View.GONE
        refreshButton?.visibility = View.GONE

        // Error
        if (error.isEmpty()) {
            descriptionLabel.visibility = View.GONE
        } else if (topMessageSet) {
            descriptionLabel.text = error
            descriptionLabel.visibility = View.VISIBLE
        } else {
            // The first call adds a second container pinned to the top and centered horizontally,
            // 25 scaled pixels down, over the centered content.
            val scrollView = RelativeLayout(context)
            scrollView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

            layoutParams.addRule(ALIGN_PARENT_TOP)
            layoutParams.addRule(CENTER_HORIZONTAL)
            layoutParams.setMargins(0, TWXPixelKit.scaledPixel(25f, context), 0, 0)
            addView(scrollView, layoutParams)

            // Add description
            descriptionLabel = TWXLabel(context, error)
            descriptionLabel.visibility = View.VISIBLE
            descriptionLabel.id = R.id.my_description
            descriptionLabel.gravity = Gravity.CENTER
            // Uses the style kept by configureWithCollection, if one was set before this call.
            if (style != null) {
                descriptionLabel.setTextColor(TWXColorKit.parseColor(style!!.textColor))
            }
            scrollView.addView(descriptionLabel)

            topMessageSet = true
        }
    }

    /**
     * The argument is a View visibility constant such as View.GONE, not a boolean.
     */
    fun setButtonVisibility(isVisible: Int) {
        refreshButton?.visibility = isVisible
    }

    /**
     * Sets the visible elements to the desired style
     *
     * @param style TWXCollectionStyle style
     */
    fun configureWithCollection(project: TWXProject?, style: TWXCollectionStyle?) {
        // First, configure with the defaults (settings stylesheets/colors)
        configureWithDefaults()
        // The style is stored so that a top message created later picks up its text color.
        this.style = style

        // Then, if we have a style, use the style (values can be empty strings so always)
        // override the defaults
        if (style != null) {
            // Text color
            titleLabel.setTextColor(TWXColorKit.parseColor(style.textColor))
            descriptionLabel.setTextColor(TWXColorKit.parseColor(style.textColor))

            // Background color
            setBackgroundColor(TWXColorKit.parseColor(style.backgroundColor))

            // Style the button
            if (refreshButton != null && project != null) {
                // Style the shape
                val shape = GradientDrawable()
                shape.shape = GradientDrawable.RECTANGLE
                shape.setStroke(2, TWXColorKit.parseColor(style.textColor))
                shape.cornerRadius = 10f
                refreshButton?.background = shape

                // Style the text
                refreshButton?.setTextColor(TWXColorKit.parseColor(style.textColor))
            }

            // Background image
            if (style.backgroundImage != null) {
                // The image path is the background images folder plus "/" plus the style's file
                // name.
                val path = TWXFileKit.backgroundImagesPath(context) +
                        "/" + style.backgroundImage

                // The layout params of this view size the decoded image, so their width and height
                // must already be set when this runs.
                val drawable = TWXBackgroundImageKit.getDrawableFromPath(
                    path, context, "errorView", layoutParams.width,
                    layoutParams.height
                )

                // The image replaces the background color set above.
                background = drawable
            }
        }
    }

    /**
     * Resets the visible elements to their defaults.
     */
    private fun configureWithDefaults() {
        // Text color
        titleLabel.setTextColor(Color.BLACK)
        descriptionLabel.setTextColor(Color.BLACK)

        // Button text color
        refreshButton?.setTextColor(TWXReaderSettings.appTintColor())

        // Background color
        setBackgroundColor(Color.WHITE)
    }
}
