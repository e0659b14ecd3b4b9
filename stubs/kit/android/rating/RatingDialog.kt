/*
 * Stand-in for the maker's in-house library: asks the user to rate the app. "Sure" opens the
 * store page and "already done" stop the asking; "later" asks again after ratingCount more starts.
 */
package kit.android.rating

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import core.lib.ui.util.MarketLauncher

class RatingDialog(
    private var activity: Activity?,
    private val messageRes: Int,
    private val laterRes: Int,
    private val alreadyDoneRes: Int,
    private val sureRes: Int
) {

    private val prefs = activity!!.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE)
    private var ratingCount = 1
    private var dialog: AlertDialog? = null
    private var backgroundColor = 0
    private var titleColor = 0
    private var messageColor = 0
    private var textColor = 0
    private var buttonBackground = 0
    private var positiveColor = 0
    private var negativeColor = 0
    private var neutralColor = 0

    fun setRatingCount(count: Int) {
        ratingCount = count
    }

    /** Counts this start of the app. */
    fun setup() {
        prefs.edit().putInt(KEY_STARTS, prefs.getInt(KEY_STARTS, 0) + 1).apply()
    }

    fun setBackgroundColor(colorRes: Int) { backgroundColor = colorRes }
    fun setTitleColor(colorRes: Int) { titleColor = colorRes }
    fun setMessageColor(colorRes: Int) { messageColor = colorRes }
    fun setTextColor(colorRes: Int) { textColor = colorRes }
    fun setButtonBackground(drawableRes: Int) { buttonBackground = drawableRes }
    fun setPositiveColor(colorRes: Int) { positiveColor = colorRes }
    fun setNegativeColor(colorRes: Int) { negativeColor = colorRes }
    fun setNeutralColor(colorRes: Int) { neutralColor = colorRes }

    /** Shows the question unless it was answered, or put off to a later start. */
    fun show() {
        val context = activity ?: return
        if (prefs.getBoolean(KEY_DONE, false) || prefs.getInt(KEY_STARTS, 0) < prefs.getInt(KEY_NEXT, 0)) return
        val shown = AlertDialog.Builder(context)
            .setTitle(context.applicationInfo.loadLabel(context.packageManager))
            .setMessage(messageRes)
            .setPositiveButton(sureRes) { _, _ ->
                MarketLauncher().open(context, context.packageName)
                prefs.edit().putBoolean(KEY_DONE, true).apply()
            }
            .setNeutralButton(alreadyDoneRes) { _, _ -> prefs.edit().putBoolean(KEY_DONE, true).apply() }
            .setNegativeButton(laterRes) { _, _ ->
                prefs.edit().putInt(KEY_NEXT, prefs.getInt(KEY_STARTS, 0) + ratingCount).apply()
            }
            .show()
        dialog = shown
        style(shown)
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).visibility = View.GONE
    }

    /** Offers the "later" answer on the shown question. */
    fun showLater() {
        dialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.visibility = View.VISIBLE
    }

    /** Lets go of the screen; a shown question stays until answered. */
    fun release() {
        activity = null
        dialog = null
    }

    private fun style(shown: AlertDialog) {
        val context = shown.context
        fun color(res: Int) = ContextCompat.getColor(context, res)
        if (backgroundColor != 0) shown.window?.setBackgroundDrawable(ColorDrawable(color(backgroundColor)))
        if (titleColor != 0) shown.findViewById<TextView>(android.R.id.title)?.setTextColor(color(titleColor))
        if (messageColor != 0) shown.findViewById<TextView>(android.R.id.message)?.setTextColor(color(messageColor))
        val buttons = mapOf(DialogInterface.BUTTON_POSITIVE to positiveColor, DialogInterface.BUTTON_NEGATIVE to negativeColor,
            DialogInterface.BUTTON_NEUTRAL to neutralColor)
        for ((which, colorRes) in buttons) {
            val button = shown.getButton(which) ?: continue
            if (buttonBackground != 0) button.setBackgroundResource(buttonBackground)
            val buttonColor = if (colorRes != 0) colorRes else textColor
            if (buttonColor != 0) button.setTextColor(color(buttonColor))
        }
    }

    private companion object {
        const val KEY_STARTS = "starts"
        const val KEY_DONE = "done"
        const val KEY_NEXT = "next"
    }
}
