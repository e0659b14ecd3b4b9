/*
 * Wraps the note section, whose root is a LinearLayout, finding a title and an EditText. The
 * constructor colours both, sets the hint, a transparent background and the fixed title text, and
 * caps input length through ViewTools.
 */
package com.team.timecalculator.row

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.team.timecalculator.R
import lib.core.common.ui.ViewTools

/**
 * Holds the views of the note input layout.
 */
class NoteViewHolder(v: View, tools: ViewTools) {

    val root: LinearLayout = v as LinearLayout
    
    val titleView: TextView = v.findViewById(R.id.x_title)
    val contentEdit: EditText = v.findViewById(R.id.x_content)

    init {
        tools.setTextColor(titleView, R.color.c_text_1)
        tools.setTextColor(contentEdit, R.color.c_text_1)
        tools.setHintColor(contentEdit, R.color.c_grey_1)
        
        // The hint names a 30-character note, so it and setMaxLength below must change together.
        contentEdit.setHint(R.string.s_30_char_short_note)
        // setBackgroundColor replaces the EditText's default background drawable with a plain
        // colour.
        contentEdit.setBackgroundColor(ContextCompat.getColor(contentEdit.context, R.color.c_l_transparent_1))
        
        // Limit input to 30 characters
        tools.setMaxLength(contentEdit, 30)
        
        titleView.setText(R.string.s_notes_optional)
    }
}
