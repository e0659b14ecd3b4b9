/*
 * Converts between day-month-year strings and Calendar objects for the date picker. formatCalendar
 * writes a Calendar as "d-M-yyyy". parseDate reverses this: it optionally checks the string with
 * DateValidator, rewrites the month through toZeroIndexedMonth, then parses with SimpleDateFormat.
 */
package app.datepicker

import android.content.Context
import app.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateFormatter (context: Context) {

        /**
         * Names are read from string resources once, at construction, in the Context's current
         * language.
         */
        private val weekdayNames = arrayOf(context.getString(R.string.s_sunday), context.getString(R.string.s_monday), context.getString(R.string.s_tuesday)
                , context.getString(R.string.s_wednesday), context.getString(R.string.s_thursday), context.getString(R.string.s_friday)
                , context.getString(R.string.s_saturday))
        private val monthNames  = arrayOf(context.getString(R.string.s_january), context.getString(R.string.s_february), context.getString(R.string.s_march)
                , context.getString(R.string.s_april), context.getString(R.string.s_may), context.getString(R.string.s_june)
                , context.getString(R.string.s_july), context.getString(R.string.s_august), context.getString(R.string.s_september)
                , context.getString(R.string.s_october), context.getString(R.string.s_november), context.getString(R.string.s_december))

        private val dateValidator = DateValidator()

    /**
     * Adjust the month when spinner goes up or down. Moves the month one up if
     * oneMonthUp is true, else one down. An empty month counts as 0.
     */
    fun adjustMonth(day: String, month: String, year: String, oneMonthUp: Boolean) = day.trim () + "-" +
            (if (oneMonthUp){
                (if (month.trim() != "") month.trim() else "0").toInt().plus(1).toString()
            }else{
                (if (month.trim() != "") month.trim() else "0").toInt().minus(1).toString()}) + "-" +
                year.trim()

        fun formatCalendar (calendar: Calendar, convertMonthToWithOffset: Boolean): String {
            val year: Int = calendar.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so with the offset March (2) is written as 3.
            val month: Int = calendar.get(Calendar.MONTH) + (if (convertMonthToWithOffset) 1 else 0)
            val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
            // Nothing is zero-padded: 5 March 2024 with the offset gives "5-3-2024".
            return "$day-$month-$year"
        }

        /**
         * For ex, format: dd-MM-yyyy
         *
         * If makeFallback is true, the date is validated first and null is returned for an
         * invalid or unparsable date; otherwise an unparsable date gives the current calendar.
         */
        fun parseDate(date: String, format: String?, makeFallback: Boolean): Calendar? {
            try {
                // Only with makeFallback must the string pass the dd-MM-yyyy pattern and
                // day-of-month checks, so "31-4-2024" returns null before any parsing.
                if (makeFallback && !dateValidator.isValidDate(date)) {
                    return null
                }
                val fmt = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                val c: Calendar = Calendar.getInstance()
                // An empty string from toZeroIndexedMonth makes parse throw ParseException, which
                // the catch below handles.
                c.setTime(fmt.parse(toZeroIndexedMonth(date, format)))
                return c
            } catch (e: ParseException) {
                // Without fallback, an unparsable date gives the current date and time instead of
                // null.
                return if (!makeFallback) Calendar.getInstance() else null
            }
        }

        fun toZeroIndexedMonth(date: String, format: String?): String {
            // Every non-digit becomes a hyphen, so "05/03/2024" splits into "05", "03" and "2024".
            val s: List<String> = date.replace("[^0-9]".toRegex(), "-").split("-")
            var newDate = ""
            if (s.size == 3) {
                when (format) {
                    "dd-MM-yyyy" -> {
                        // "05-03-2024" becomes "05-2-2024"; day and year are kept as written.
                        newDate = s[0] + "-" + (s[1].toInt() - 1).toString() + "-" + s[2]
                    }
                }
            }

            // Returns an empty string unless there are exactly three parts and the format is
            // "dd-MM-yyyy".
            return newDate
        }
    }
