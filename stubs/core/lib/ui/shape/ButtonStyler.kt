/* Stand-in for the maker's in-house library: gives a button its background, tinted with a colour. */
package core.lib.ui.shape

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.widget.Button

class ButtonStyler {

    /** A radius above 0 draws a rounded shape of the colour; 0 keeps the drawable, tinted. */
    fun style(button: Button, radius: Int, color: Int, drawableRes: Int) {
        if (radius > 0) {
            button.background = GradientDrawable().apply {
                cornerRadius = radius * button.resources.displayMetrics.density
                setColor(color)
            }
        } else {
            button.setBackgroundResource(drawableRes)
            button.backgroundTintList = ColorStateList.valueOf(color)
        }
    }
}
