/*
 * Holds the child views of one list row and styles them once, when the holder is built. The root
 * is used as a FrameLayout, and the texts, hints and images get their colors from ViewTools. The
 * four texts and the note are centered, and the note is limited to 30 characters. Callers fill a
 * row through the public views, while the private icon keeps the image set here.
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

class RowViewHolder(view: View, tools: ViewTools) {
    val rootFrame:FrameLayout
    val foreLayout:LinearLayout
    val notesView:TextView
    val firstText:TextView
    val secondText:TextView
    val thirdText:TextView
    val fourthText:TextView
    val image:ImageView
    private val icon:ImageView
    init {
        // The row's root view is cast, so the inflated layout's root must be a FrameLayout or this
        // throws ClassCastException.
        rootFrame=view as FrameLayout
        foreLayout=view.findViewById(R.id.x_fore)
        val backLayout:RelativeLayout=view.findViewById(R.id.x_back)
        val subForeLayout:LinearLayout=view.findViewById(R.id.x_sub_fore)
        notesView=view.findViewById(R.id.x_notes)
        firstText=view.findViewById(R.id.x_txt_1)
        secondText=view.findViewById(R.id.x_txt_2)
        thirdText=view.findViewById(R.id.x_txt_3)
        fourthText=view.findViewById(R.id.x_txt_4)
        image=view.findViewById(R.id.x_img_1)
        icon=view.findViewById(R.id.x_icon)
        tools.setImageTint(icon,R.color.c_p_image_tint_1)
        tools.setImageTint(image,R.color.c_image_tint_1)
        tools.setTextColor(firstText,R.color.c_text_1)
        tools.setTextColor(secondText,R.color.c_text_1)
        tools.setTextColor(thirdText,R.color.c_text_1)
        tools.setTextColor(fourthText,R.color.c_text_1)
        // A TextView shows its hint only while its text is empty, so empty fields appear in
        // c_grey_1 instead of c_text_1.
        tools.setHintColor(firstText,R.color.c_grey_1)
        tools.setHintColor(secondText,R.color.c_grey_1)
        tools.setHintColor(thirdText,R.color.c_grey_1)
        tools.setHintColor(fourthText,R.color.c_grey_1)
        tools.setGravity(firstText,Gravity.CENTER)
        tools.setGravity(secondText,Gravity.CENTER)
        tools.setGravity(thirdText,Gravity.CENTER)
        tools.setGravity(fourthText,Gravity.CENTER)
        icon.setImageResource(R.mipmap.i_delete)
        image.setImageResource(R.mipmap.i_save)
        tools.setGravity(notesView,Gravity.CENTER)
        notesView.setHint(R.string.s_30_char_short_note)
        tools.setMaxLength(notesView, 30)
    }
}
