/* Stand-in for the maker's in-house library: today's date as text, and whether a stored date is another day. */
package lib.core.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateHelper {

    fun currentDate(): String = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Date())

    /** With ignoreEmpty, an empty stored date doesn't count as a change. */
    fun isDateChanged(stored: String, current: String, ignoreEmpty: Boolean): Boolean =
        stored != current && !(ignoreEmpty && stored.isEmpty())
}
