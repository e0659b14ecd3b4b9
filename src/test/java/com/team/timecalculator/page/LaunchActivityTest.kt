/*
 * Robolectric tests for the launch screen. It loads the remote config from the server of
 * standInServer() into AppSettings and then starts HomeActivity. When the server is down or its
 * config is malformed, it still reaches home, shows a no-internet toast and leaves the settings
 * empty. Its language button switches between English and Hindi across a recreate. Each test gets
 * its own server and restores the default locale in tearDown.
 */
package com.team.timecalculator.page

import android.widget.Button
import app.datepicker.DateFormatter
import com.team.timecalculator.App
import com.team.timecalculator.R
import com.team.timecalculator.freshSettings
import com.team.timecalculator.row.AppSettings
import com.team.timecalculator.standInServer
import com.team.timecalculator.waitUntilFinished
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so the settings are
     * reset before the server below is started.
     */
    init {
        freshSettings()
    }

    @get:Rule
    val folder = TemporaryFolder()
    private val server = standInServer()
    private val app = RuntimeEnvironment.getApplication() as App
    private val defaultLocale = Locale.getDefault()

    @After
    fun tearDown() {
        server.stop()
        Locale.setDefault(defaultLocale)
    }

    /**
     * Both the success path and the failure path have to end at HomeActivity, and this helper
     * checks that by waiting for the launch to finish.
     */
    private fun launchUntilHome(): LaunchActivity {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        launch.waitUntilFinished()
        assertEquals(HomeActivity::class.java.name, shadowOf(launch).nextStartedActivity.component!!.className)
        return launch
    }

    @Test
    fun loadsTheConfigThenOpensTheTimesheet() {
        launchUntilHome()
        val settings = AppSettings.getInstance(app)
        assertEquals("IMG_16_9_APP_INSTALL#Home_S_1", settings.adHomeS1.getUnitId())
        assertEquals("1.02", settings.updateVersion)
        assertEquals("https://remote-config.example/privacy.html", settings.privacyUrl)
        assertEquals(listOf("com.team.stopwatch"), settings.entries.map { it.packageName })
    }

    private fun assertFailedStart() {
        launchUntilHome()
        // A failed load leaves the update version and the privacy URL as empty strings and the app
        // list empty.
        assertEquals(app.getString(R.string.s_no_internet), ShadowToast.getTextOfLatestToast())
        val settings = AppSettings.getInstance(app)
        assertEquals("", settings.updateVersion)
        assertEquals("", settings.privacyUrl)
        assertEquals(0, settings.entries.size)
    }

    @Test
    fun opensTheTimesheetWithoutTheServer() {
        // Stopping the server before the launch makes its request fail.
        server.stop()
        assertFailedStart()
    }

    @Test
    fun opensTheTimesheetWithABrokenConfig() {
        // The server's files are copied into a temporary folder and the "Update" key is renamed
        // there, so the original files stay unchanged and the server reads the broken copy.
        File("stubs/server/remote-config").copyRecursively(folder.root)
        val config = File(folder.root, "index_29.json")
        config.writeText(config.readText().replace("\"Update\"", "\"Updates\""))
        server.root = folder.root
        assertFailedStart()
    }

    private fun monthNames(formatter: DateFormatter): List<String> {
        // Reads the private field monthNames by reflection, to see which language the date
        // formatter was built with.
        val field = DateFormatter::class.java.getDeclaredField("monthNames").apply { isAccessible = true }
        return (field.get(formatter) as Array<*>).map { it as String }
    }

    @Test
    fun switchesTheLanguageBothWays() {
        // The controller is kept so that recreate() can rebuild the same activity after each
        // language switch.
        val controller = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        controller.get().findViewById<Button>(R.id.x_btn_1).performClick()
        controller.recreate()
        val hindi = controller.get()
        assertEquals("भाषा बदलें", hindi.findViewById<Button>(R.id.x_btn_1).text.toString())
        // The app's date formatter follows the switch too: its first month name comes out in
        // Hindi.
        assertEquals("जनवरी", monthNames(app.getDateUtil())[0])

        hindi.findViewById<Button>(R.id.x_btn_1).performClick()
        controller.recreate()
        assertEquals("Switch language", controller.get().findViewById<Button>(R.id.x_btn_1).text.toString())
        assertEquals("January", monthNames(app.getDateUtil())[0])
        controller.get().waitUntilFinished()
        // After switching back, the launch still loads the config, which holds exactly one app.
        assertEquals(1, AppSettings.getInstance(app).entries.size)
    }
}
