/*
 * Stand-in for the maker's in-house library: styles the screen's action bar (colours, title and
 * subtitle text appearances, the up button) and holds the bar's row of custom views.
 */
package toolkit.core.common.toolbar

import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class ToolbarHelper(private val activity: AppCompatActivity, upButton: Boolean) {

    private val actionBar: ActionBar = activity.supportActionBar!!
    private var titleStyle = 0
    private var subtitleStyle = 0
    private var foregroundColor = 0

    /** The bar's custom views, at its end: progress and buttons. */
    val customViews = LinearLayout(activity).apply { gravity = Gravity.CENTER_VERTICAL }

    init {
        actionBar.setDisplayHomeAsUpEnabled(upButton)
        actionBar.setDisplayShowCustomEnabled(true)
        actionBar.setCustomView(customViews, ActionBar.LayoutParams(Gravity.END or Gravity.CENTER_VERTICAL))
    }

    fun setColors(backgroundColorRes: Int, titleStyleRes: Int, subtitleStyleRes: Int, foregroundColorRes: Int) {
        actionBar.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, backgroundColorRes)))
        titleStyle = titleStyleRes
        subtitleStyle = subtitleStyleRes
        foregroundColor = ContextCompat.getColor(activity, foregroundColorRes)
    }

    fun setTitle(titleRes: Int) {
        actionBar.title = styled(activity.getString(titleRes), titleStyle)
    }

    fun setSubtitle(subtitle: String?) {
        actionBar.subtitle = subtitle?.let { styled(it, subtitleStyle) }
    }

    /** The up button goes back; any other item is left to the screen. */
    fun handleMenuItem(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) return false
        activity.onBackPressed()
        return true
    }

    private fun styled(text: String, style: Int): CharSequence {
        val spannable = SpannableString(text)
        if (style != 0) spannable.setSpan(TextAppearanceSpan(activity, style), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (foregroundColor != 0) spannable.setSpan(ForegroundColorSpan(foregroundColor), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}
