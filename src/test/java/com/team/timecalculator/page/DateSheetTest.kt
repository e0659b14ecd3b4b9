/*
 * Tests the date sheet, EntryActivity, and the AddEntryActivity it opens either to add a dated
 * entry or to choose a date range, all backed by the TimeCalcDao table. The helpers work the
 * pickers as a user does: click a field, set the DatePickerDialog or TimePickerDialog, press OK,
 * then idle the main looper. Every date falls in March 2024 through day(), so stored rows and
 * picked dates share the same midnight timestamps. A range result returns to the sheet through
 * receiveResult, and rows are then laid out and read through RowViewHolder. Further tests cover
 * editing, swipe deletion, totals, a schema upgrade and rotation.
 */
package com.team.timecalculator.page

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.datepicker.DateFormatter
import app.timepicker.TimeRecord
import com.team.timecalculator.App
import com.team.timecalculator.R
import com.team.timecalculator.adapter.EntryAdapter
import com.team.timecalculator.adapter.SwipeCallback
import com.team.timecalculator.database.TimeCalcDao
import com.team.timecalculator.freshSettings
import com.team.timecalculator.idle
import com.team.timecalculator.insertions
import com.team.timecalculator.row.AppSettings
import com.team.timecalculator.row.RowViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shared.core.common.dialog.ConfirmDialog
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DateSheetTest {

    /**
     * Runs before the property initializers below, so the settings are reset before app and table
     * are created.
     */
    init {
        freshSettings()
    }

    private val app = RuntimeEnvironment.getApplication() as App
    private val table = TimeCalcDao(app)

    @Before
    fun setUp() = app.setDateUtil(DateFormatter(app))

    /**
     * clear() zeroes every field, so day(5) is 5 March 2024 at 00:00:00.000 local time, the same
     * value the date picker yields for that day.
     */
    private fun day(dayOfMonth: Int) = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, dayOfMonth) }.timeInMillis

    private fun stored(dayOfMonth: Int, start: String, end: String, diff: String, note: String = "") =
        table.insertEntry(TimeRecord().apply { timestamp = day(dayOfMonth); startTime = start; endTime = end; time = diff; description = note })

    private fun pickDate(row: View, dayOfMonth: Int) {
        row.performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2024, Calendar.MARCH, dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun pickTime(row: View, hour: Int, minute: Int) {
        row.performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** AddEntryActivity as the date sheet opens it: "+" (adding) or "View" (a range). */
    private fun openAddEntry(sheet: EntryActivity, button: Int): AddEntryActivity {
        sheet.findViewById<Button>(button).performClick()
        val started = shadowOf(sheet).nextStartedActivityForResult
        assertEquals(501, started.requestCode)
        return Robolectric.buildActivity(AddEntryActivity::class.java, started.intent).setup().get()
    }

    /**
     * Idles after setup so the sheet's initial load has finished.
     */
    private fun sheet() = Robolectric.buildActivity(EntryActivity::class.java).setup().get().also { idle() }

    /**
     * A span of 9:00 to 17:30 must show "08 : 30" in the info row before saving, and a successful
     * add finishes the page.
     */
    private fun addOn(sheet: EntryActivity, dayOfMonth: Int) {
        val add = openAddEntry(sheet, R.id.x_btn_2)
        pickDate(add.findViewById(R.id.x_date), dayOfMonth)
        pickTime(add.findViewById(R.id.x_start), 9, 0)
        pickTime(add.findViewById(R.id.x_end), 17, 30)
        assertEquals("08 : 30", add.findViewById<View>(R.id.x_info).findViewById<android.widget.TextView>(R.id.x_e_1).text.toString())
        add.findViewById<View>(R.id.x_notes).findViewById<EditText>(R.id.x_content).setText("Audit")
        add.findViewById<Button>(R.id.x_add).performClick()
        assertTrue(add.isFinishing)
    }

    @Test
    fun addsADatedEntryOnce() {
        val sheet = sheet()
        addOn(sheet, 5)
        assertEquals(app.getString(R.string.s_successfully_added), ShadowToast.getTextOfLatestToast())
        val saved = table.getEntriesBetween(day(5), day(5), app.getDateUtil()).single()
        // 17:30 is stored in 12-hour form as "05 : 30 : PM".
        assertEquals(listOf("09 : 00 : AM", "05 : 30 : PM", "08 : 30", "Audit"), listOf(saved.startTime, saved.endTime, saved.time, saved.description))

        addOn(sheet, 5)
        assertEquals(app.getString(R.string.s_this_date_already_exists_or_something_went_wrong), ShadowToast.getTextOfLatestToast())
        // getBoundaries()[0] staying "1" shows that the second add on the same day was not stored.
        assertEquals("1", table.getBoundaries()[0])
    }

    @Test
    fun refusesAnEntryWithAnEmptyField() {
        val sheet = sheet()
        val add = openAddEntry(sheet, R.id.x_btn_2)
        // the button ignores a second tap within half a second
        val tap = { add.findViewById<Button>(R.id.x_add).performClick(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        tap()
        // Missing fields are reported one at a time in the order date, start time, end time; the
        // end-time check uses the s_please_select_end_date text.
        assertEquals(app.getString(R.string.s_please_select_date), ShadowToast.getTextOfLatestToast())
        pickDate(add.findViewById(R.id.x_date), 5)
        tap()
        assertEquals(app.getString(R.string.s_please_select_start_time), ShadowToast.getTextOfLatestToast())
        pickTime(add.findViewById(R.id.x_start), 9, 0)
        tap()
        assertEquals(app.getString(R.string.s_please_select_end_date), ShadowToast.getTextOfLatestToast())
        assertEquals("0", table.getBoundaries()[0])

        // In range mode the same button asks for the start date first, then for the end date once
        // a start is picked.
        val view = openAddEntry(sheet, R.id.x_btn_1)
        view.findViewById<Button>(R.id.x_add).performClick()
        assertEquals(app.getString(R.string.s_please_select_start_date), ShadowToast.getTextOfLatestToast())
        pickDate(view.findViewById(R.id.x_date), 5)
        // Waits past the tap guard; the earlier press in this mode would otherwise block this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.findViewById<Button>(R.id.x_add).performClick()
        assertEquals(app.getString(R.string.s_please_select_end_date), ShadowToast.getTextOfLatestToast())
    }

    /**
     * RecyclerView creates view holders only after layout, so measure and layout at 480 by 1600
     * run before any findViewHolderForAdapterPosition.
     */
    private fun list(sheet: EntryActivity) = sheet.findViewById<RecyclerView>(R.id.x_listview).apply {
        measure(0, 0)
        layout(0, 0, 480, 1600)
    }

    private fun row(sheet: EntryActivity, position: Int) =
        (list(sheet).findViewHolderForAdapterPosition(position) as EntryAdapter.EntryViewHolder).getEntryView()

    /**
     * Order is date, start, end, duration, notes, matching the lists the tests compare against.
     */
    private fun texts(row: RowViewHolder) =
        listOf(row.firstText, row.secondText, row.thirdText, row.fourthText, row.notesView).map { it.text.toString() }

    private fun view(sheet: EntryActivity, from: Int, to: Int) {
        val range = openAddEntry(sheet, R.id.x_btn_1)
        pickDate(range.findViewById(R.id.x_date), from)
        // In range mode x_date holds the first day and x_start holds the last day.
        pickDate(range.findViewById(R.id.x_start), to)
        range.findViewById<Button>(R.id.x_add).performClick()
        val result = shadowOf(range)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The result goes to the sheet under an intent naming AddEntryActivity, the same component
        // the sheet started.
        shadowOf(sheet).receiveResult(Intent(app, AddEntryActivity::class.java), result.resultCode, result.resultIntent)
        idle()
    }

    @Test
    fun viewsADateRangeWithBothEnds() {
        stored(4, "08 : 00 : AM", "09 : 00 : AM", "01 : 00")
        stored(5, "09 : 00 : AM", "10 : 30 : AM", "01 : 30", "Audit")
        stored(7, "01 : 00 : PM", "01 : 45 : PM", "00 : 45")
        stored(8, "02 : 00 : PM", "03 : 00 : PM", "01 : 00")
        val sheet = sheet()
        // Days 5 to 7 include both ends and skip 4 and 8; with nothing on day 6 that leaves two
        // rows.
        view(sheet, 5, 7)
        assertEquals(2, list(sheet).adapter!!.itemCount)
        // Dates show as day-month-year without padding, e.g. "5-3-2024".
        assertEquals(listOf("5-3-2024", "09 : 00 : AM", "10 : 30 : AM", "01 : 30", "Audit"), texts(row(sheet, 0)))
        assertEquals("7-3-2024", texts(row(sheet, 1))[0])

        // a second view replaces the rows, and the list is told of each new one
        val inserted = list(sheet).adapter!!.insertions()
        view(sheet, 4, 8)
        assertEquals(listOf(0 to 4), inserted)
        assertEquals(4, list(sheet).adapter!!.itemCount)
        assertEquals(listOf("4-3-2024", "5-3-2024", "7-3-2024", "8-3-2024"), (0..3).map { texts(row(sheet, it))[0] })
    }

    @Test
    fun aPickerLeftOpenThroughARotationClosesWithoutACrash() {
        val sheet = sheet()
        sheet.findViewById<Button>(R.id.x_btn_2).performClick()
        val add = Robolectric.buildActivity(AddEntryActivity::class.java, shadowOf(sheet).nextStartedActivityForResult.intent).setup()
        add.get().findViewById<View>(R.id.x_date).performClick()
        idle()
        add.recreate()
        idle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        add.get().findViewById<View>(R.id.x_start).performClick()
        idle()
        add.recreate()
        idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun keepsNotesInADatabaseUpgradedFromTheFirstSchema() {
        // Builds a version-1 timeCalcDb whose timeCalcTable has no notes column, so the DAO has to
        // upgrade the schema before the insert below can keep "Audit". mkdirs ensures the database
        // directory exists before the file is opened.
        app.getDatabasePath("timeCalcDb").parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("timeCalcDb"), null).apply {
            execSQL("CREATE TABLE timeCalcTable(date LONG PRIMARY KEY,startTime CHAR,endTime CHAR,diff CHAR)")
            version = 1
            close()
        }
        stored(5, "09 : 00 : AM", "10 : 30 : AM", "01 : 30", "Audit")
        assertEquals("Audit", table.getEntriesBetween(day(5), day(5), app.getDateUtil()).single().description)
    }

    private fun confirm(positive: Boolean) {
        val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
        (if (positive) dialog.getPositiveButton() else dialog.getNegativeButton()).performClick()
        idle()
    }

    @Test
    fun editsAndSavesAListedRow() {
        stored(5, "09 : 00 : AM", "10 : 30 : AM", "01 : 30")
        val sheet = sheet()
        view(sheet, 5, 5)
        // Clicking the notes opens a ConfirmDialog with an editor; confirming writes the text back
        // into the row.
        row(sheet, 0).notesView.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as ConfirmDialog).findViewById<EditText>(R.id.x_content).setText("Late bus")
        confirm(true)
        assertEquals("Late bus", row(sheet, 0).notesView.text.toString())
        // Moving the end from 10:30 to 12:00 with a 9:00 start recomputes the duration as "03 :
        // 00".
        pickTime(row(sheet, 0).thirdText, 12, 0)
        assertEquals("03 : 00", row(sheet, 0).fourthText.text.toString())

        // The flag is cleared before the save, so the result reported on back comes from this
        // save.
        AppSettings.getInstance(app).setWrittenToLocal(false)
        row(sheet, 0).image.performClick()
        idle()
        confirm(true)
        assertEquals(app.getString(R.string.s_successfully_updated), ShadowToast.getTextOfLatestToast())
        val saved = table.getEntriesBetween(day(5), day(5), app.getDateUtil()).single()
        // Noon is stored as "12 : 00 : PM".
        assertEquals(listOf("12 : 00 : PM", "03 : 00", "Late bus"), listOf(saved.endTime, saved.time, saved.description))

        // back after a write reports it to the timesheet
        sheet.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).resultCode)
    }

    @Test
    fun swipingDeletesOnlyWhenConfirmed() {
        stored(5, "09 : 00 : AM", "10 : 30 : AM", "01 : 30")
        val sheet = sheet()
        view(sheet, 5, 5)
        // Calls the swipe callback directly with the adapter; the row leaves the list at once,
        // before any confirmation.
        val swipe = SwipeCallback(0, ItemTouchHelper.LEFT, list(sheet).adapter as EntryAdapter)
        swipe.onSwiped(list(sheet).findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        assertEquals(0, list(sheet).adapter!!.itemCount)
        // Declining puts the row back, and the table still holds it.
        confirm(false)
        assertEquals(1, list(sheet).adapter!!.itemCount)
        assertEquals("1", table.getBoundaries()[0])

        swipe.onSwiped(list(sheet).findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        confirm(true)
        assertEquals(0, list(sheet).adapter!!.itemCount)
        assertEquals("0", table.getBoundaries()[0])
    }

    @Test
    fun calculatesAndClears() {
        val sheet = sheet()
        // With an empty list, the total button only shows a toast.
        sheet.findViewById<Button>(R.id.x_btn_4).performClick()
        assertEquals(app.getString(R.string.s_no_time_in_list_to_calculate), ShadowToast.getTextOfLatestToast())

        stored(5, "09 : 00 : AM", "10 : 30 : AM", "01 : 30")
        stored(6, "01 : 00 : PM", "01 : 45 : PM", "00 : 45")
        view(sheet, 5, 6)
        sheet.findViewById<Button>(R.id.x_btn_4).performClick()
        // The footer is read by wrapping x_footer's first child with the sheet's viewTools.
        val footer = RowViewHolder(sheet.findViewById<FrameLayout>(R.id.x_footer).getChildAt(0), sheet.viewTools)
        assertEquals("2", footer.thirdText.text.toString())
        // 01:30 plus 00:45 gives a count of "2" and a total of 2 h 15 min.
        assertEquals("02 hours 15 minutes", footer.fourthText.text.toString())

        // Clearing empties the list only; getBoundaries()[0] still reads "2", so the table keeps
        // both rows.
        sheet.findViewById<Button>(R.id.x_btn_3).performClick()
        assertEquals(0, list(sheet).adapter!!.itemCount)
        assertEquals("2", table.getBoundaries()[0])
    }
}
