/*
 * Checks that isValidDate accepts only day-month-year text joined by hyphens. It enforces day and
 * month ranges, the 30-day months and February's leap-year limit, and it allows leading zeros.
 */
package app.datepicker

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DateValidatorTest {

    private val validator = DateValidator()

    @Test
    fun acceptsDaysAndMonthsInRange() {
        assertTrue(validator.isValidDate("1-1-2024"))
        assertTrue(validator.isValidDate("31-12-2024"))
        // 999 passes while 02024 fails, so the year is bounded by its digit count, not its value.
        assertTrue(validator.isValidDate("05-03-999"))
        assertFalse(validator.isValidDate("32-1-2024"))
        assertFalse(validator.isValidDate("0-1-2024"))
        assertFalse(validator.isValidDate("10-13-2024"))
        assertFalse(validator.isValidDate("10-0-2024"))
    }

    @Test
    fun rejectsThe31stOfThirtyDayMonths() {
        for (month in listOf("4", "6", "9", "11", "04", "06", "09")) {
            assertFalse(month, validator.isValidDate("31-$month-2024"))
        }
        assertTrue(validator.isValidDate("30-11-2024"))
        assertTrue(validator.isValidDate("31-10-2024"))
    }

    @Test
    fun acceptsThe29thOfFebruaryOnlyInLeapYears() {
        assertTrue(validator.isValidDate("29-2-2024"))
        assertTrue(validator.isValidDate("29-02-2024"))
        // 2023 is not a leap year, so 29 February fails there while 28 February passes.
        assertFalse(validator.isValidDate("29-2-2023"))
        assertFalse(validator.isValidDate("30-2-2024"))
        assertTrue(validator.isValidDate("28-02-2023"))
    }

    @Test
    fun rejectsMalformedText() {
        assertFalse(validator.isValidDate(""))
        assertFalse(validator.isValidDate("5/3/2024"))
        assertFalse(validator.isValidDate("5-3-02024"))
        assertFalse(validator.isValidDate("a-b-c"))
        // A trailing space fails, so the whole text must match with nothing left over.
        assertFalse(validator.isValidDate("5-3-2024 "))
    }
}
