/*
 * Robolectric tests for the settings screen. They check which activity or web page each row
 * starts. The entries row shows a dialog that counts the records of both DAOs. The hour row
 * toggles the 12/24-hour setting and flips its label. The backup and delete rows set a result and
 * finish the screen, depending on whether an account is signed in. The about screen's HTML is also
 * checked. Each test starts from the settings that freshSettings() returns and writes to them
 * before the screen is built.
 */
package com.team.timecalculator.page

import android.accounts.Account
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.timepicker.TimeRecord
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.team.timecalculator.R
import com.team.timecalculator.database.TimeCalcDao
import com.team.timecalculator.database.TimeEntryDao
import com.team.timecalculator.freshSettings
import com.team.timecalculator.row.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shared.core.common.dialog.ConfirmDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val settings = freshSettings()

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun tap(activity: Activity, row: Int): Intent? {
        activity.findViewById<View>(row).performClick()
        // Robolectric's nextStartedActivity takes the intent out of the queue, so each tap is
        // compared only with the intent it started, and a tap that starts nothing gives null.
        return shadowOf(activity).nextStartedActivity
    }

    private fun label(activity: Activity, row: Int) = activity.findViewById<View>(row).findViewById<TextView>(R.id.x_title).text.toString()

    @Test
    fun rowsOpenTheirScreensAndPages() {
        settings.privacyUrl = "https://remote-config.example/privacy.html"
        settings.termsUrl = "https://remote-config.example/terms.html"
        val screen = open()
        val opened = mapOf(R.id.x_about to FAQsActivity::class.java, R.id.x_update to AppUpdateActivity::class.java,
            R.id.x_contact to ContactActivity::class.java, R.id.x_more_apps to AllAppsActivity::class.java,
            R.id.x_language to LaunchActivity::class.java)
        // The map is compared by class name, so each of the five rows has to open exactly its own
        // screen.
        for ((row, page) in opened) assertEquals(page.name, tap(screen, row)!!.component!!.className)
        assertEquals("market://details?id=com.team.timecalculator", tap(screen, R.id.x_rating)!!.dataString)
        // The privacy and terms rows open the URLs stored in the settings, which were written
        // before the screen was built.
        assertEquals(settings.privacyUrl, tap(screen, R.id.x_privacy)!!.dataString)
        assertEquals(settings.termsUrl, tap(screen, R.id.x_terms)!!.dataString)
        // None of the rows finishes the settings screen.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun totalEntriesCountsBothTables() {
        // TimeCalcDao gets one record and TimeEntryDao gets two, so the expected message shows the
        // datesheet total as 1 and the timesheet total as 2.
        TimeCalcDao(app).insertEntry(TimeRecord().apply { timestamp = 1000 })
        TimeEntryDao(app).insertEntry(TimeRecord())
        TimeEntryDao(app).insertEntry(TimeRecord())
        open().findViewById<View>(R.id.x_entry).performClick()
        val text = (ShadowDialog.getLatestDialog() as ConfirmDialog).getMessageView().text.toString()
        assertEquals("${app.getString(R.string.s_total_datesheet)}: 1\n${app.getString(R.string.s_total_timesheet)}: 2", text)
    }

    @Test
    fun theHourRowFlipsTheFormatAndItsLabel() {
        val screen = open()
        // The row is in 12-hour mode at first, so its label offers the 24-hour format; each tap
        // toggles the setting and swaps the label.
        assertEquals(app.getString(R.string.s_24_hour_format), label(screen, R.id.x_date_format))
        screen.findViewById<View>(R.id.x_date_format).performClick()
        assertTrue(settings.is24HourFormatEnabled())
        assertEquals(app.getString(R.string.s_12_hour_format), label(screen, R.id.x_date_format))
        screen.findViewById<View>(R.id.x_date_format).performClick()
        assertFalse(settings.is24HourFormatEnabled())
    }

    @Test
    fun backupAndClearRowsAnswerTheTimesheet() {
        // Without a signed-in account, the backup row offers to enable sync and the delete row is
        // hidden.
        settings.setWrittenToLocal(false)
        val signedOut = open()
        assertEquals(app.getString(R.string.s_enable_online_sync), label(signedOut, R.id.x_backup))
        assertEquals(View.GONE, signedOut.findViewById<View>(R.id.x_delete).visibility)
        signedOut.findViewById<View>(R.id.x_backup).performClick()
        // The backup tap sets the result code to settings.requestCodeEdit, finishes the screen and
        // marks the data as written to local storage.
        assertEquals(settings.requestCodeEdit, shadowOf(signedOut).resultCode)
        assertTrue(signedOut.isFinishing && settings.isWrittenToLocal())

        // With an account set, the backup row reports that backup is already on, and the delete
        // row finishes the screen with RESULT_OK.
        settings.signedInAccount = GoogleSignInAccount.fromAccount(Account("user@example.com", "com.google"))
        val signedIn = open()
        assertEquals(app.getString(R.string.s_online_backup_enabled), label(signedIn, R.id.x_backup))
        signedIn.findViewById<View>(R.id.x_backup).performClick()
        assertEquals(app.getString(R.string.s_already_on), ShadowToast.getTextOfLatestToast())
        signedIn.findViewById<View>(R.id.x_delete).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(signedIn).resultCode)
        assertTrue(signedIn.isFinishing)
    }

    @Test
    fun aboutShowsTheDescriptionsAsHtml() {
        val text = Robolectric.buildActivity(FAQsActivity::class.java).setup().get().findViewById<TextView>(R.id.x_faq_holder).text.toString()
        assertTrue(text, text.startsWith(app.getString(R.string.s_app_name)))
        // The description is rendered from HTML, so no "<" of a tag is left in the shown text.
        assertFalse(text, text.contains("<"))
    }
}
