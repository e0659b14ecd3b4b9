/*
 * Smoke test that every screen inflates its layout. Each activity is built through setup, and the
 * test checks that it has one view of its own and the ad container x_ad_body_1. The init block
 * resets the settings before any screen is built. AddEntryActivity gets its intent with the "Data"
 * extra set to true.
 */
package com.team.timecalculator.page

import android.app.Activity
import android.content.Intent
import android.view.View
import app.datepicker.DateFormatter
import com.team.timecalculator.App
import com.team.timecalculator.R
import com.team.timecalculator.freshSettings
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    init {
        freshSettings()
    }

    private fun <T : Activity> open(type: Class<T>, viewId: Int, intent: Intent = Intent(RuntimeEnvironment.getApplication(), type)) {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // The screen's class name is the assertion message, so a failure names the screen that
        // lacked the view.
        assertNotNull(type.simpleName, activity.findViewById<View>(viewId))
        assertNotNull(type.simpleName, activity.findViewById<View>(R.id.x_ad_body_1))
    }

    @Test
    fun everyScreenOpensWithItsLayout() {
        val app = RuntimeEnvironment.getApplication() as App
        app.setDateUtil(DateFormatter(app))
        open(LaunchActivity::class.java, R.id.x_progress)
        open(HomeActivity::class.java, R.id.x_listview)
        open(EntryActivity::class.java, R.id.x_header)
        open(AddEntryActivity::class.java, R.id.x_date, Intent(app, AddEntryActivity::class.java).putExtra("Data", true))
        open(SettingsActivity::class.java, R.id.x_backup)
        open(FAQsActivity::class.java, R.id.x_faq_holder)
        open(AppUpdateActivity::class.java, R.id.x_changes)
        open(ContactActivity::class.java, R.id.x_subject)
        open(AllAppsActivity::class.java, R.id.x_more_apps)
    }
}
