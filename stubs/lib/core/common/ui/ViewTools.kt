/* Stand-in for the maker's in-house library: view helpers that every screen, holder and dialog uses. */
package lib.core.common.ui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import shared.core.common.listener.ActionCallback

class ViewTools {

    fun getInflater(context: Context): LayoutInflater = LayoutInflater.from(context)

    /** Inflates with the parent's layout params, without attaching: the caller adds the view. */
    fun inflate(inflater: LayoutInflater, layoutRes: Int, parent: ViewGroup): View =
        inflater.inflate(layoutRes, parent, false)

    fun inflate(context: Context, layoutRes: Int, parent: ViewGroup?): View =
        LayoutInflater.from(context).inflate(layoutRes, parent, false)

    fun getDimen(context: Context, dimenRes: Int): Int = context.resources.getDimensionPixelSize(dimenRes)

    fun setLayoutSize(height: Int, width: Int, view: View) {
        val params = view.layoutParams ?: ViewGroup.LayoutParams(width, height)
        params.height = height
        params.width = width
        view.layoutParams = params
    }

    fun setMargin(view: View, margin: Int) = setMargin(view, margin, margin, margin, margin)

    fun setMargin(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.setMargins(left, top, right, bottom)
        view.layoutParams = params
    }

    fun setPadding(view: View, left: Int, top: Int, right: Int, bottom: Int) = view.setPadding(left, top, right, bottom)

    fun setTextColor(view: TextView, colorRes: Int) = view.setTextColor(ContextCompat.getColor(view.context, colorRes))

    fun setHintColor(view: TextView, colorRes: Int) = view.setHintTextColor(ContextCompat.getColor(view.context, colorRes))

    fun setTextSize(view: TextView, dimenRes: Int) =
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.resources.getDimension(dimenRes))

    /** Level 1 is small (14sp), 2 medium (16sp), 3 large (18sp). */
    fun setTextSizeLevel(view: TextView, level: Int) = view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f + 2 * level)

    fun styleTitle(view: TextView) = view.setTypeface(view.typeface, Typeface.BOLD)

    fun setTextStyle(view: TextView, style: Int) = view.setTypeface(view.typeface, style)

    fun applyFont(view: TextView) {
        view.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }

    /** A TextView or LinearLayout places its content; any other view is placed in its parent. */
    fun setGravity(view: View, gravity: Int) {
        when {
            view is TextView -> view.gravity = gravity
            view is LinearLayout -> view.gravity = gravity
            view.layoutParams is LinearLayout.LayoutParams -> (view.layoutParams as LinearLayout.LayoutParams).gravity = gravity
            view.layoutParams is FrameLayout.LayoutParams -> (view.layoutParams as FrameLayout.LayoutParams).gravity = gravity
        }
        view.requestLayout()
    }

    fun setImageTint(view: ImageView, colorRes: Int) {
        view.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(view.context, colorRes))
    }

    fun setTint(view: ProgressBar, colorRes: Int) {
        view.indeterminateTintList = ColorStateList.valueOf(ContextCompat.getColor(view.context, colorRes))
    }

    fun setBackground(view: View, drawableRes: Int) = view.setBackgroundResource(drawableRes)

    fun setText(view: TextView, text: String) {
        view.text = text
    }

    fun setMaxLength(view: TextView, max: Int) {
        view.filters = arrayOf(InputFilter.LengthFilter(max))
    }

    fun setEditable(view: EditText, editable: Boolean) {
        view.isFocusable = editable
        view.isFocusableInTouchMode = editable
        view.isCursorVisible = editable
    }

    fun setMinHeight(view: View, dimenRes: Int) {
        val height = getDimen(view.context, dimenRes)
        view.minimumHeight = height
        if (view is TextView) view.minHeight = height
    }

    fun setHtmlText(view: TextView, html: String) {
        view.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun openUrl(context: Context, url: String) =
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

    fun setupList(list: RecyclerView, horizontal: Boolean) {
        list.layoutManager = LinearLayoutManager(list.context, if (horizontal) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL, false)
    }

    companion object {
        @JvmStatic
        fun runDelayed(callback: ActionCallback, delayMs: Int) {
            Handler(Looper.getMainLooper()).postDelayed({ callback.onAction() }, delayMs.toLong())
        }
    }
}
