/* Stand-in for the maker's in-house library: adds a progress bar and image-and-text buttons to a toolbar. */
package kit.android.core.toolbar

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import lib.core.common.ui.ViewTools
import toolkit.core.common.toolbar.ToolbarHelper

class ToolbarBuilder(tools: ViewTools) {

    /** A small spinner at the bar's end, hidden until its screen shows it. */
    fun buildProgress(activity: Activity, toolbar: ToolbarHelper): ProgressBar {
        val progress = ProgressBar(activity)
        progress.isIndeterminate = true
        progress.visibility = View.GONE
        toolbar.customViews.addView(progress)
        return progress
    }

    /** An image button and its label; 0 leaves the image or the text empty. Returns [image, label]. */
    fun buildButtons(activity: Activity, toolbar: ToolbarHelper, iconRes: Int, textRes: Int, listener: View.OnClickListener?): List<View> {
        val image = ImageView(activity)
        if (iconRes != 0) image.setImageResource(iconRes)
        val label = TextView(activity)
        if (textRes != 0) label.setText(textRes)
        image.setOnClickListener(listener)
        label.setOnClickListener(listener)
        toolbar.customViews.addView(image)
        toolbar.customViews.addView(label)
        return listOf(image, label)
    }
}
