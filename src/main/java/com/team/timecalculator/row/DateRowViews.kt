/*
 * Wraps a date-and-time row: it finds the icon, three date inputs with headers, two time fields
 * with dash separators, two table rows and a left and a right label inside the container. The
 * constructor styles them once through ViewTools. isYearFirst, fixed at construction, decides
 * which outer input holds the year, and hints and headers follow it, so callers must read
 * inputFirst and inputThird in that order. clearInputs empties the date fields and updateHint
 * gives the first input an hours-and-minutes hint.
 */
package com.team.timecalculator.row

import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import com.team.timecalculator.R
import lib.core.common.ui.ViewTools

/**
 * View wrapper for a Date/Time row layout.
 */
class DateRowViews(
    val container: LinearLayout, 
    tools: ViewTools, 
    isYearFirst: Boolean
) {
    // UI Elements
    val icon: ImageView = container.findViewById(R.id.x_icon)
    
    // Date inputs
    val inputFirst: TextView = container.findViewById(R.id.x_e_1) 
    val inputSecond: TextView = container.findViewById(R.id.x_e_2)
    val inputThird: TextView = container.findViewById(R.id.x_e_3)
    
    /**
     * Only the time fields are public; their dash separators are private and only styled here.
     */
    val timeFirst: TextView = container.findViewById(R.id.x_t_1)
    val timeSecond: TextView = container.findViewById(R.id.x_t_2)
    private val timeDash1: TextView = container.findViewById(R.id.x_dash_1)
    private val timeDash2: TextView = container.findViewById(R.id.x_dash_2)

    // Headers
    private val headerFirst: TextView = container.findViewById(R.id.x_h_1)
    private val headerSecond: TextView = container.findViewById(R.id.x_h_2)
    private val headerThird: TextView = container.findViewById(R.id.x_h_3)

    // Layout
    val rowFirst: TableRow = container.findViewById(R.id.x_row_1)
    /**
     * Only rowFirst is exposed; rowSecond is found but not used by any code in this class.
     */
    private val rowSecond: TableRow = container.findViewById(R.id.x_row_2)
    
    // Text Labels
    val leftText: TextView = container.findViewById(R.id.x_txt_1)
    /**
     * rightText is private and only themed here, so callers can change only the left label's text.
     */
    private val rightText: TextView = container.findViewById(R.id.x_txt_2)

    init {
        // Theme Application
        tools.setImageTint(icon, R.color.c_image_tint_1)
        // Every row built by this class gets the clock image, tinted above.
        icon.setImageResource(R.mipmap.i_clock)

        tools.setTextColor(leftText, R.color.c_text_1)
        tools.setTextColor(rightText, R.color.c_text_1)
        tools.setTextColor(headerFirst, R.color.c_text_1)
        tools.setTextColor(headerSecond, R.color.c_text_1)
        tools.setTextColor(headerThird, R.color.c_text_1)
        tools.setTextColor(timeFirst, R.color.c_text_1)
        tools.setTextColor(timeSecond, R.color.c_text_1)
        tools.setTextColor(inputFirst, R.color.c_text_1)
        tools.setTextColor(inputSecond, R.color.c_text_1)
        tools.setTextColor(inputThird, R.color.c_text_1)

        tools.setHintColor(inputFirst, R.color.c_grey_1)
        tools.setHintColor(inputSecond, R.color.c_grey_1)
        tools.setHintColor(inputThird, R.color.c_grey_1)

        // Only labels and headers get the 16sp size; inputs and time fields keep whatever size the
        // layout gives them.
        tools.setTextSize(leftText, R.dimen.dimen_16_sp)
        tools.setTextSize(rightText, R.dimen.dimen_16_sp)
        tools.setTextSize(headerFirst, R.dimen.dimen_16_sp)
        tools.setTextSize(headerSecond, R.dimen.dimen_16_sp)
        tools.setTextSize(headerThird, R.dimen.dimen_16_sp)

        // Styling
        tools.setGravity(headerFirst, Gravity.CENTER)
        tools.setGravity(headerSecond, Gravity.CENTER)
        tools.setGravity(headerThird, Gravity.CENTER)
        tools.setGravity(timeFirst, Gravity.CENTER)
        tools.setGravity(timeSecond, Gravity.CENTER)
        // The dash separators are centred but not recoloured, unlike the time fields beside them.
        tools.setGravity(timeDash1, Gravity.CENTER)
        tools.setGravity(timeDash2, Gravity.CENTER)
        tools.setGravity(inputFirst, Gravity.CENTER)
        tools.setGravity(inputSecond, Gravity.CENTER)
        tools.setGravity(inputThird, Gravity.CENTER)
        // START and END rather than LEFT and RIGHT, so the two labels swap sides in right-to-left
        // locales.
        tools.setGravity(leftText, Gravity.START or Gravity.CENTER_VERTICAL)
        tools.setGravity(rightText, Gravity.END or Gravity.CENTER_VERTICAL)

        // Logic for Date Format (yyyy/MM/dd vs dd/MM/yyyy)
        if (isYearFirst) {
            // Year first means inputFirst takes the four-digit year hint and inputThird the
            // day, and the headers read year, month, day.
            inputFirst.setHint(R.string.s_0000) // Year hint
            inputSecond.setHint(R.string.s_00)  // Month hint
            inputThird.setHint(R.string.s_00) // Day hint
            
            headerFirst.setText(R.string.s_year)
            headerSecond.setText(R.string.s_month)
            headerThird.setText(R.string.s_day)
        } else {
            // Day first swaps the outer inputs, so inputFirst holds the day and inputThird the
            // year. The headers change to match.
            inputFirst.setHint(R.string.s_dd)   // Day
            inputSecond.setHint(R.string.s_mm)  // Month
            inputThird.setHint(R.string.s_yyyy) // Year
            
            headerFirst.setText(R.string.s_day)
            headerSecond.setText(R.string.s_month)
            headerThird.setText(R.string.s_year)
        }
    }

    /**
     * Only the three date inputs are cleared; time fields and hints stay as they are.
     */
    fun clearInputs() {
        inputFirst.text = ""
        inputSecond.text = ""
        inputThird.text = ""
    }

    /**
     * Replaces the date hint set in init on inputFirst only; inputSecond and inputThird keep their
     * date hints, and clearInputs does not bring the old hint back.
     */
    fun updateHint() {
        // Format: HH : mm
        inputFirst.hint = "${inputFirst.context.getString(R.string.s_hh)} : ${inputFirst.context.getString(R.string.s_mm)}"
    }
}
