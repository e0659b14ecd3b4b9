/*
 * Tests the home timesheet, HomeActivity, backed by TimeEntryDao. It covers adding rows and
 * picking their times, offline adds, the picker's hour format, swipe with undo, totals, back with
 * pending writes, toolbar actions, the rating prompt and the update check. freshSettings runs in
 * init, before the app and table properties, so each test starts from reset settings. startHome()
 * builds a new activity on every call, which the restart, toolbar and rating tests rely on. Rows
 * are read after a forced measure and layout, so the RecyclerView has bound its view holders.
 */
package com.team.timecalculator.page

import android.Manifest
import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.timepicker.TimeRecord
import com.team.timecalculator.R
import com.team.timecalculator.adapter.TimeEntryAdapter
import com.team.timecalculator.adapter.SwipeCallback
import com.team.timecalculator.database.TimeEntryDao
import com.team.timecalculator.freshSettings
import com.team.timecalculator.idle
import com.team.timecalculator.row.AdViewHolder
import com.team.timecalculator.row.AppSettings
import com.team.timecalculator.startHome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    init {
        freshSettings()
    }

    private val app = RuntimeEnvironment.getApplication()
    private val table = TimeEntryDao(app)

    private fun list(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.x_listview)

    /**
     * Lays the list out at 480 by 800 so the holder exists; the !! fails if the position is not
     * bound.
     */
    private fun holder(home: HomeActivity, position: Int): RecyclerView.ViewHolder {
        list(home).measure(0, 0)
        list(home).layout(0, 0, 480, 800)
        return list(home).findViewHolderForAdapterPosition(position)!!
    }

    private fun row(home: HomeActivity, position: Int) = (holder(home, position) as TimeEntryAdapter.EntryViewHolder).binding

    private fun openPicker(cell: TextView): TimePickerDialog {
        cell.performClick()
        idle()
        return ShadowDialog.getLatestDialog() as TimePickerDialog
    }

    private fun pick(cell: TextView, hour: Int, minute: Int) {
        val picker = openPicker(cell)
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * The footer's first child is wrapped with the activity's viewTools to read the totals.
     */
    private fun footer(home: HomeActivity) = AdViewHolder(home.findViewById<FrameLayout>(R.id.x_footer).getChildAt(0), home.viewTools)

    /**
     * Rows are stored without a timestamp; the home table is not dated.
     */
    private fun stored(start: String, end: String, diff: String) = table.insertEntry(TimeRecord().apply {
        startTime = start; endTime = end; time = diff
    })

    @Test
    fun addsARowAndSavesItsPickedTimes() {
        val home = startHome()
        home.findViewById<Button>(R.id.x_btn_2).performClick()
        // The add button stores an empty row at once, before any time is picked.
        idle()
        assertEquals(1, table.getAllEntries().size)

        pick(row(home, 0).titleText, 9, 15)
        pick(row(home, 0).subtitleText, 17, 45)
        // 9:15 to 17:45 gives "08 : 30", and each pick is saved straight to the table in 12-hour
        // form.
        assertEquals("08 : 30", row(home, 0).detailText.text.toString())
        val saved = table.getAllEntries().single()
        assertEquals(listOf("09 : 15 : AM", "05 : 45 : PM", "08 : 30"), listOf(saved.startTime, saved.endTime, saved.time))

        // after a restart the row is read back from the table
        val again = startHome()
        assertEquals(1, list(again).adapter!!.itemCount)
        assertEquals("09 : 15 : AM", row(again, 0).titleText.text.toString())
        assertEquals("08 : 30", row(again, 0).detailText.text.toString())
    }

    @Test
    fun addsNoRowOffline() {
        val home = startHome()
        // A null active network makes the device look offline, so the add button stores and shows
        // nothing.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        home.findViewById<Button>(R.id.x_btn_2).performClick()
        assertEquals(0, list(home).adapter!!.itemCount)
        assertEquals(0, table.getAllEntries().size)
    }

    @Test
    fun thePickerFollowsTheHourFormatAndReopensAtNoon() {
        // Empty times let the picker open without a parsed start time.
        stored("", "", "")
        val home = startHome()
        assertFalse(shadowOf(openPicker(row(home, 0).titleText)).getIs24HourView())
        ShadowDialog.getLatestDialog().dismiss()

        // Turning on the 24-hour setting changes only the dialog's view; the cell still shows "12
        // : 30 : PM".
        AppSettings.getInstance(app).setIs24HourFormat(true)
        val picker = openPicker(row(home, 0).titleText)
        assertTrue(shadowOf(picker).getIs24HourView())
        picker.updateTime(12, 30)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("12 : 30 : PM", row(home, 0).titleText.text.toString())
        // Reopening parses that text back to hour 12 and not 0, which covers the noon case of
        // 12-hour parsing.
        assertEquals(12, shadowOf(openPicker(row(home, 0).titleText)).getHourOfDay())
    }

    @Test
    fun swipingRemovesARowUnlessUndone() {
        stored("09 : 00 : AM", "10 : 00 : AM", "01 : 00")
        val home = startHome()
        val swipe = SwipeCallback(0, ItemTouchHelper.LEFT, list(home).adapter as TimeEntryAdapter)

        // The swipe removes the row from the list at once, and the Snackbar's action brings it
        // back.
        swipe.onSwiped(holder(home, 0), ItemTouchHelper.LEFT)
        idle()
        assertEquals(0, list(home).adapter!!.itemCount)
        home.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
        // Five seconds of looper time run past the Snackbar's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(1, list(home).adapter!!.itemCount)
        assertEquals(1, table.getAllEntries().size)

        swipe.onSwiped(holder(home, 0), ItemTouchHelper.LEFT)
        // Without undo the row is deleted from the table once the same five seconds have passed,
        // and a toast confirms it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(0, table.getAllEntries().size)
        assertEquals(app.getString(R.string.s_successfully_deleted), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun calculatesTheTotalOrSaysThereIsNone() {
        val empty = startHome()
        empty.findViewById<Button>(R.id.x_btn_4).performClick()
        assertEquals(app.getString(R.string.s_no_time_in_list_to_calculate), ShadowToast.getTextOfLatestToast())

        stored("09 : 00 : AM", "10 : 30 : AM", "01 : 30")
        stored("01 : 00 : PM", "01 : 45 : PM", "00 : 45")
        val home = startHome()
        home.findViewById<Button>(R.id.x_btn_4).performClick()
        assertEquals("2", footer(home).subtitleText.text.toString())
        assertEquals("02 hours 15 minutes", footer(home).detailText.text.toString())
    }

    @Test
    fun backWithPendingWritesSavesInsteadOfLeaving() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = startHome()
        AppSettings.getInstance(app).setWrittenToLocal(true)
        // Clears earlier toasts so the assertion below sees only the toast raised by back.
        ShadowToast.reset()
        // With a write pending, back stays on the page and tries to save; no Play services package
        // is installed here, so the out-of-date toast appears.
        home.onBackPressed()
        assertFalse(home.isFinishing)
        assertEquals(app.getString(R.string.s_google_play_service_out_of_date), ShadowToast.getTextOfLatestToast())

        AppSettings.getInstance(app).setWrittenToLocal(false)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    /**
     * Returns only the visible ImageViews of the custom action-bar view, in child order.
     */
    private fun toolbarViews(home: HomeActivity) = (home.supportActionBar!!.customView as ViewGroup).let { bar ->
        (0 until bar.childCount).map { bar.getChildAt(it) }.filter { it is ImageView && it.visibility == View.VISIBLE }
    }

    @Test
    fun toolbarSharesOpensSettingsAndPromotes() {
        val settings = AppSettings.getInstance(app)
        settings.promoteVisible = true
        settings.promotePackage = "com.team.stopwatch"
        settings.promoteIcon = "https://remote-config.example/icons/promo.png"
        val home = startHome()
        // Three icons are expected while the promotion is visible: share, promotion, menu.
        val (share, promo, menu) = toolbarViews(home)

        share.performClick()
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text is passed as the failure message, so a mismatch prints it.
        assertTrue(text, text.contains(app.getString(R.string.s_sharing_content)) && text.contains(app.getString(R.string.s_app_link)))

        promo.performClick()
        // The promotion opens the store page for promotePackage.
        assertEquals("market://details?id=com.team.stopwatch", shadowOf(home).nextStartedActivity.dataString)

        menu.performClick()
        val settingsPage = shadowOf(home).nextStartedActivityForResult
        assertEquals(SettingsActivity::class.java.name, settingsPage.intent.component!!.className)
        // The settings page is started for a result under requestCodeAdd.
        assertEquals(settings.requestCodeAdd, settingsPage.requestCode)

        // an installed promoted app is not promoted
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.team.stopwatch" })
        // Once the promoted package is installed, its icon is hidden and two icons remain.
        assertEquals(2, toolbarViews(startHome()).size)
    }

    /**
     * Drains every intent the activity started; generateSequence stops at the first null.
     */
    private fun started(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    @Test
    fun asksForARatingAtStart() {
        startHome()
        val rating = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.s_rating_message), shadowOf(rating).message.toString())
        // The negative button is the "later" choice.
        rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()

        // after "later" the question waits five starts; "sure" opens the store page and ends it
        repeat(4) { startHome() }
        // During the next four starts no new rating dialog is built, so the latest is still the
        // first one.
        assertSame(rating, ShadowAlertDialog.getLatestAlertDialog())
        val fifth = startHome()
        val again = ShadowAlertDialog.getLatestAlertDialog()
        assertNotSame(rating, again)
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The positive choice opens this app's store page; after it, a further start shows no new
        // dialog.
        assertTrue(started(fifth).any { it.dataString == "market://details?id=com.team.timecalculator" })
        startHome()
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog())
    }

    private fun opensUpdatePage(version: String): Boolean {
        AppSettings.getInstance(app).updateVersion = version
        val home = startHome()
        // Five seconds of looper time let the delayed update check run before the started intents
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        return started(home).any { it.component?.className == AppUpdateActivity::class.java.name }
    }

    @Test
    fun opensTheUpdatePageWhenTheConfigHasAnotherVersion() {
        // A config version of "1.02" opens AppUpdateActivity, while "1.01c" does not.
        assertTrue(opensUpdatePage("1.02"))
        assertFalse(opensUpdatePage("1.01c"))
    }
}
