/*
 * Robolectric tests for the update, contact and all-apps screens, each built with
 * buildActivity(...).setup(), which takes the activity through create, start and resume. Each test
 * writes fields of the shared settings object first and then builds the screen, so the screen
 * shows those values. Intents the screens start are read from shadowOf(page).nextStartedActivity,
 * and toasts from ShadowToast. The all-apps test has to let LaunchActivity finish against the
 * server from standInServer() before the list has any rows. That test switches the language to
 * Hindi, so its finally block stops the server and puts back the JVM-wide default locale.
 */
package com.team.timecalculator.page

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.locale.LanguageHelper
import com.team.timecalculator.R
import com.team.timecalculator.adapter.AppListAdapter
import com.team.timecalculator.freshSettings
import com.team.timecalculator.idleUntil
import com.team.timecalculator.insertions
import com.team.timecalculator.row.AppSettings
import com.team.timecalculator.standInServer
import com.team.timecalculator.waitUntilFinished
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance of the class for each test, so every test starts with the
     * settings that freshSettings() returns.
     */
    private val settings = freshSettings()

    /**
     * Call this only after the settings fields are written, because each call builds a new screen
     * from the current settings.
     */
    private fun update() = Robolectric.buildActivity(AppUpdateActivity::class.java).setup().get()

    /**
     * Every row keeps its text in a child with the same id, x_content, so the lookup has to go
     * through the row view first.
     */
    private fun content(page: AppUpdateActivity, row: Int) = page.findViewById<View>(row).findViewById<EditText>(R.id.x_content).text.toString()

    @Test
    fun theUpdatePageOffersTheNewVersion() {
        settings.updateVersion = "1.02"
        settings.updateChanges = "- Totals"
        val page = update()
        // The installed version is 1.01c without any setup, while the latest version and the
        // change text repeat the two fields written above.
        assertEquals(listOf("1.01c", "1.02", "- Totals"), listOf(R.id.x_installed_version, R.id.x_latest_version, R.id.x_changes).map { content(page, it) })
        assertEquals(app.getString(R.string.s_update), page.findViewById<Button>(R.id.x_btn).text.toString())
        page.findViewById<Button>(R.id.x_btn).performClick()
        assertEquals("market://details?id=com.team.timecalculator", shadowOf(page).nextStartedActivity.dataString)
        // The update is not mandatory here, so Back simply finishes the screen.
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun theSameVersionReadsAsChangesAndAMandatoryUpdateKeepsTheUser() {
        // When the offered version equals the installed one, the screen is titled s_changes and
        // its button only closes it.
        settings.updateVersion = "1.01c"
        val changes = update()
        assertEquals(app.getString(R.string.s_changes), changes.supportActionBar!!.title.toString())
        changes.findViewById<Button>(R.id.x_btn).performClick()
        assertTrue(changes.isFinishing)

        // A newer mandatory version makes a fresh screen ignore Back: it stays open and shows a
        // toast instead.
        settings.updateVersion = "1.02"
        settings.updateMandatory = true
        val mandatory = update()
        mandatory.onBackPressed()
        assertFalse(mandatory.isFinishing)
        assertEquals(app.getString(R.string.s_this_update_is_mandatory_please_click_update), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun contactSendsAMailWithTheDeviceDetails() {
        val page = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        val field = { row: Int -> page.findViewById<View>(row).findViewById<EditText>(R.id.x_content) }
        field(R.id.x_subject).setText("Bug")
        // With a subject but no body, the tap only shows a toast and starts nothing.
        page.findViewById<Button>(R.id.x_btn).performClick()
        assertEquals(app.getString(R.string.s_please_enter_body_and_sub), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(page).nextStartedActivity)

        field(R.id.x_body).setText(" It stops ")
        page.findViewById<Button>(R.id.x_btn).performClick()
        val mail = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertArrayEquals(arrayOf(app.getString(R.string.s_mail)), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("${app.getString(R.string.s_app_name)}: Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body is trimmed of its outer spaces, then five line breaks come before the device
        // details, which begin with the package and the version.
        assertTrue(body, body.startsWith("It stops\n\n\n\n\nApp: com.team.timecalculator 1.01c\n"))
    }

    @Test
    fun allAppsListsTheEnabledAppsOfTheConfig() {
        val server = standInServer()
        val defaultLocale = Locale.getDefault()
        try {
            LanguageHelper(app).setLanguage(app, "hi")
            // The list is filled from the config that the launch loads, so the launch has to
            // finish before the screen is built.
            Robolectric.buildActivity(LaunchActivity::class.java).setup().get().waitUntilFinished()
            val page = Robolectric.buildActivity(AllAppsActivity::class.java).setup().get()
            // A RecyclerView binds no view holders until it has been measured and laid out;
            // without this, findViewHolderForAdapterPosition would return null.
            val list = page.findViewById<RecyclerView>(R.id.x_listview).apply { measure(0, 0); layout(0, 0, 480, 800) }
            assertEquals(1, list.adapter!!.itemCount)
            val row = list.findViewHolderForAdapterPosition(0)!!.itemView
            assertEquals("स्टॉपवॉच", row.findViewById<TextView>(R.id.x_txt_1).text.toString())
            assertEquals("एक टैप में लैप समय", row.findViewById<TextView>(R.id.x_txt_2).text.toString())
            assertNotNull(row.findViewById<ImageView>(R.id.x_tag).drawable)
            // The banner image loads asynchronously, so the test polls until a drawable is set
            // before going on.
            idleUntil { row.findViewById<ImageView>(R.id.x_banner).drawable != null }
            row.performClick()
            assertEquals("market://details?id=com.team.stopwatch", shadowOf(page).nextStartedActivity.dataString)

            // a batch of apps is told to the list whole
            val inserted = list.adapter!!.insertions()
            (list.adapter as AppListAdapter).addItems(settings.entries + settings.entries)
            // One row is already shown, so the expected single pair 1 to 2 is one insertion at
            // position 1 covering both added rows.
            assertEquals(listOf(1 to 2), inserted)
        } finally {
            server.stop()
            // Locale.getDefault is JVM-wide, and restoring it here keeps the Hindi setting out of
            // later tests.
            Locale.setDefault(defaultLocale)
        }
    }
}
