/*
 * Checks under Robolectric that each AdEventTracker method logs one Firebase event with the
 * expected name and string parameters. Each assertion reads the last entry of the
 * FirebaseAnalytics events list. So the tests rely on that list holding events in the order they
 * were logged.
 */
package app.analytics

import android.app.Application
import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdEventTrackerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val events = FirebaseAnalytics.getInstance(context).events

    /**
     * The bundle is read through getString, so a non-string value would show up as null in the map
     * and fail the comparison.
     */
    private fun lastEvent(): Pair<String, Map<String, String?>> {
        val (name, bundle) = events.last()
        return Pair(name, bundle.keySet().associateWith { bundle.getString(it) })
    }

    @Test
    fun adAndErrorEventsCarryTheirKeys() {
        val tracker = AdEventTracker.getInstance(context)
        tracker.logAdEvent("ad_event", "Home", "Home_S_1", "loaded")
        assertEquals(Pair("ad_event", mapOf("page_name" to "Home", "ad_name" to "Home_S_1", "event_action" to "loaded")), lastEvent())

        // Error events carry the three ad keys plus error_code and error_message, and both extra
        // values are passed as strings.
        tracker.logErrorEvent("ad_error", "About", "About_M_1", "error", "1001", "No fill")
        assertEquals(
            Pair("ad_error", mapOf("page_name" to "About", "ad_name" to "About_M_1", "event_action" to "error",
                "error_code" to "1001", "error_message" to "No fill")),
            lastEvent()
        )
    }

    @Test
    fun licenceAndStoreEventsCarryTheirActions() {
        val tracker = AdEventTracker.getInstance(context)
        tracker.logLicenseAllowed("256")
        assertEquals(Pair("app_license", mapOf("event_action" to "allow", "policy_code" to "256")), lastEvent())
        tracker.logLicenseDenied("561")
        assertEquals(Pair("app_license", mapOf("event_action" to "dont_allow", "policy_code" to "561")), lastEvent())
        // logLicenseError stores its argument under error_code, and its event_action is the
        // literal error_code, while allow and deny use policy_code instead.
        tracker.logLicenseError("3")
        assertEquals(Pair("app_license", mapOf("event_action" to "error_code", "error_code" to "3")), lastEvent())
        // Store check events carry event_action alone, with no code.
        tracker.logStoreCheckAllowed()
        assertEquals(Pair("store_check", mapOf("event_action" to "allow")), lastEvent())
        tracker.logStoreCheckDenied()
        assertEquals(Pair("store_check", mapOf("event_action" to "dont_allow")), lastEvent())
    }
}
