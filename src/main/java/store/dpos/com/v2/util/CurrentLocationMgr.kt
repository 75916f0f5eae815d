package store.dpos.com.v2.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.view.ViewCompat
import android.support.v4.widget.CompoundButtonCompat
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import store.dpos.com.v2.extension.parseColor
import store.dpos.com.v2.model.StoreLocation

/**
 * The store being ordered from, and the theme colours of that store applied to views.
 * A colour the store leaves blank falls back to a default.
 */
object CurrentLocationMgr {

    val DEFAULT_PRIMARY = 0xFFC62828.toInt()
    val DEFAULT_FONT = 0xFF212121.toInt()
    val DISABLED_BUTTON = 0xFFBDBDBD.toInt()
    val DISABLED_BUTTON_TEXT = 0xFF616161.toInt()

    /** The chosen store: the first one downloaded (RegisterStorePresenter) unless another is chosen. */
    var currentLocation: StoreLocation? = null

    val clientId: Int
        get() = currentLocation?.clientId ?: 0

    val clientCode: String
        get() = currentLocation?.clientCode ?: ""

    private fun colour(value: String?, default: Int): Int = if (value.isNullOrBlank()) default else value.parseColor()

    private val primaryColour get() = colour(currentLocation?.themePrimaryColor, DEFAULT_PRIMARY)
    private val headerColour get() = colour(currentLocation?.themeHeaderColor, primaryColour)
    private val buttonColour get() = colour(currentLocation?.themeButtonColor, primaryColour)
    private val buttonTextColour get() = colour(currentLocation?.themeButtonTextColor, Color.WHITE)
    private val fontColour get() = colour(currentLocation?.themeFontColor, DEFAULT_FONT)
    private val secondaryColour get() = colour(currentLocation?.themeSecondaryColor, fontColour)
    private val bgColour get() = colour(currentLocation?.themeBgColor, Color.WHITE)

    val mobile_label_colour: Int
        get() = colour(currentLocation?.themeLabelColor, primaryColour)

    private fun tint(view: View, colour: Int) = ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(colour))

    fun setButtonTheme(button: Button?) {
        button ?: return
        tint(button, buttonColour)
        button.setTextColor(buttonTextColour)
    }

    /** Styles only; whether a tap does anything stays with the caller. */
    fun setDisabledButtonTheme(button: Button?) {
        button ?: return
        tint(button, DISABLED_BUTTON)
        button.setTextColor(DISABLED_BUTTON_TEXT)
    }

    /** Button colours swapped: for the second choice next to a themed button. */
    fun setToggleButtonThemeReversed(button: Button) {
        tint(button, buttonTextColour)
        button.setTextColor(buttonColour)
    }

    fun setButtonTextColorTheme(button: Button) = button.setTextColor(buttonTextColour)

    fun setViewButtonTheme(view: View) = view.setBackgroundColor(buttonColour)

    /** Text on a view themed by setViewButtonTheme. */
    fun setCartTextViewColorTheme(textView: TextView) = textView.setTextColor(buttonTextColour)

    fun setTextViewTheme(textView: TextView?) {
        textView?.setTextColor(fontColour)
    }

    fun setViewLineTheme(view: View?) {
        view?.setBackgroundColor(secondaryColour)
    }

    fun setImageViewTheme(imageView: ImageView?) {
        imageView?.setColorFilter(fontColour)
    }

    fun setCheckTheme(checkBox: AppCompatCheckBox) =
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(buttonColour))

    fun setEditTextTheme(editText: EditText) {
        editText.setTextColor(fontColour)
        editText.setHintTextColor(Color.argb(128, Color.red(fontColour), Color.green(fontColour), Color.blue(fontColour)))
        tint(editText, mobile_label_colour)
    }

    /** Svens' fields: dark text in white boxes, whatever the store colours. */
    fun setSvenEditTextTheme(editText: EditText) {
        editText.setBackgroundColor(Color.WHITE)
        editText.setTextColor(DEFAULT_FONT)
        editText.setHintTextColor(Color.GRAY)
    }

    fun setToolbarTheme(toolbar: Toolbar?) {
        toolbar ?: return
        toolbar.setBackgroundColor(headerColour)
        toolbar.setTitleTextColor(buttonTextColour)
    }

    fun setCoordinatorToolbarTheme(layout: CollapsingToolbarLayout) {
        layout.setContentScrimColor(headerColour)
        layout.setStatusBarScrimColor(headerColour)
        layout.setCollapsedTitleTextColor(buttonTextColour)
        layout.setExpandedTitleColor(fontColour)
    }

    /** The store's background image (themeBgImage, a full URL) over its background colour, or the colour alone. */
    fun setMainBackground(context: Context?, imageView: ImageView) {
        imageView.setBackgroundColor(bgColour)
        val image = currentLocation?.themeBgImage
        if (context != null && !image.isNullOrBlank()) {
            Picasso.with(context).load(image).fit().centerCrop().into(imageView)
        } else {
            imageView.setImageDrawable(null)
        }
    }
}
