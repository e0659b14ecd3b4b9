/*
 * Wraps one inflated list item whose root is a FrameLayout holding a back layer and a foreground
 * LinearLayout, with three text views and an icon found by id. The constructor styles every child
 * once through ViewTools, so callers only fill the public text views and use root and foreground.
 */
package com.team.timecalculator.row

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.team.timecalculator.R
import lib.core.common.ui.ViewTools

/**
 * Holds the views of a list item with a background and a foreground layer.
 */
class AdViewHolder(v: View, tools: ViewTools) {

    /**
     * The cast throws ClassCastException unless the view passed in is itself a FrameLayout, so the
     * item layout must use one as its top element.
     */
    val root: FrameLayout = v as FrameLayout
    private val adBody: FrameLayout = v.findViewById(R.id.x_ad_body_1)
    private val backLayout: RelativeLayout = v.findViewById(R.id.x_back)
    val foreground: LinearLayout = v.findViewById(R.id.x_fore)

    // Text Elements
    val titleText: TextView = v.findViewById(R.id.x_txt_1)
    val subtitleText: TextView = v.findViewById(R.id.x_txt_2)
    val detailText: TextView = v.findViewById(R.id.x_txt_3)

    private val icon: ImageView = v.findViewById(R.id.x_icon)

    init {
        tools.setImageTint(icon, R.color.c_p_image_tint_1)
        
        tools.setTextColor(titleText, R.color.c_text_1)
        tools.setTextColor(subtitleText, R.color.c_text_1)
        tools.setTextColor(detailText, R.color.c_text_1)
        
        tools.setHintColor(titleText, R.color.c_grey_1)
        tools.setHintColor(subtitleText, R.color.c_grey_1)
        tools.setHintColor(detailText, R.color.c_grey_1)

        // Gravity is set on all three texts, so text and hints stay centred whatever the view
        // width.
        tools.setGravity(titleText, Gravity.CENTER)
        tools.setGravity(subtitleText, Gravity.CENTER)
        tools.setGravity(detailText, Gravity.CENTER)
        
        // The image is fixed here, so every row built by this holder shows the same delete icon,
        // tinted above.
        icon.setImageResource(R.mipmap.i_delete)
    }
}
