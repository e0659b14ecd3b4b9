/*
 * Sends an event name and its Bundle to Firebase Analytics, and when Logger is enabled first
 * writes the event type and its parameters as JSON to the log under the "FirebaseEventClient" tag.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import kit.android.core.util.Logger
import org.json.JSONObject

open class EventLogger(context: Context) {

    private var firebaseAnalytics: FirebaseAnalytics? = null

    init {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    fun logEvent(eventType: String, bundle: Bundle) {

        if (Logger.isEnabled()) {

            val json = JSONObject()

            val bundleKeys = bundle.keySet()
            for (key in bundleKeys) {
                // Values are read with getString, so only string parameters show up in the logged
                // JSON.
                json.put(key, bundle.getString(key))
            }

            Logger
                .log(
                    "FirebaseEventClient", "event_type" + ":" + " " + eventType + "\n" + json.toString()
                )
        }

        if (firebaseAnalytics != null) {
            firebaseAnalytics!!.logEvent(eventType, bundle)
        }
    }

    open fun release() {

    }
}
