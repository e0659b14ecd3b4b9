/*
 * Pins down DateFormatter's one-month offset. Stored text such as 5-4-2024 stands for 5 March.
 * parseDate shifts the month down by one, and formatCalendar(true) writes Calendar's zero-based
 * month plus one. adjustMonth moves a month string up or down by one.
 */
package app.datepicker

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DateFormatterTest {

    private val formatter = DateFormatter(RuntimeEnvironment.getApplication())

    @Test
    fun parsesTheMonthOneAboveItsNumber() {
        // AddEntryActivity writes dates through adjustMonth(..., true): "5-4-2024" is 5 March 2024.
        val date = formatter.parseDate("5-4-2024", "dd-MM-yyyy", false)!!
        assertEquals(5, date.get(Calendar.DAY_OF_MONTH))
        assertEquals(Calendar.MARCH, date.get(Calendar.MONTH))
        assertEquals(2024, date.get(Calendar.YEAR))
        // The third argument only decides what bad input yields; a valid date parses to the same
        // instant either way.
        assertEquals(date.time, formatter.parseDate("5-4-2024", "dd-MM-yyyy", true)!!.time)
    }

    @Test
    fun fallsBackToTodayOrNull() {
        val today = Calendar.getInstance()
        // Unparsable text gives today when the flag is false and null when it is true.
        val parsed = formatter.parseDate("not a date", "dd-MM-yyyy", false)!!
        assertEquals(today.get(Calendar.DAY_OF_YEAR), parsed.get(Calendar.DAY_OF_YEAR))
        assertNull(formatter.parseDate("not a date", "dd-MM-yyyy", true))
        // The day is checked against the month as written: 31-4 fails even though, shifted down,
        // it would be 31 March.
        assertNull(formatter.parseDate("31-4-2024", "dd-MM-yyyy", true))
    }

    @Test
    fun formatsWithAndWithoutTheOffset() {
        val calendar = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5) }
        // With true, Calendar's zero-based month 2 is written as 3; with false, the raw index 2 is
        // written.
        assertEquals("5-3-2024", formatter.formatCalendar(calendar, true))
        assertEquals("5-2-2024", formatter.formatCalendar(calendar, false))
    }

    @Test
    fun adjustsTheMonthUpAndDown() {
        // Parts are trimmed; true adds one to the month and false subtracts one.
        assertEquals("5-4-2024", formatter.adjustMonth(" 5", "3 ", "2024", true))
        assertEquals("5-2-2024", formatter.adjustMonth("5", "3", "2024", false))
        // An empty month counts as 0, so adding one gives 1.
        assertEquals("5-1-2024", formatter.adjustMonth("5", "", "2024", true))
    }
}
