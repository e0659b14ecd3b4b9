/*
 * Builds analytics event bundles for ad activity, ad errors, license checks and store checks, and
 * passes each one with its event name to the inherited logEvent, which logs it and forwards it to
 * Firebase Analytics. Every parameter is stored as a String. One shared instance is kept in the
 * companion object and handed out by getInstance.
 */
package app.analytics

import android.content.Context
import android.os.Bundle

class AdEventTracker(context: Context) : EventLogger(context) {

    override fun release() {
        super.release()
    }

    /**
     * Carries the same page_name, ad_name and event_action keys as logAdEvent, plus error_code and
     * error_message, under the caller's event name.
     */
    fun logErrorEvent(eventType: String, pageName: String, adName: String, eventAction: String, errorCode: String, errorMessage: String) {

        val eventBundle = Bundle()

        eventBundle.putString("page_name", pageName)

        eventBundle.putString("ad_name", adName)
        eventBundle.putString("event_action", eventAction)

        eventBundle.putString("error_code", errorCode)
        eventBundle.putString("error_message", errorMessage)

        logEvent(eventType, eventBundle)
    }

    fun logAdEvent(eventType: String, pageName: String, adName: String, eventAction: String) {

        val eventBundle = Bundle()
        eventBundle.putString("page_name", pageName)
        eventBundle.putString("ad_name", adName)
        eventBundle.putString("event_action", eventAction)

        logEvent(eventType, eventBundle)
    }

    /**
     * The three license methods all log under "app_license" and differ in event_action: "allow" or
     * "dont_allow" with a policy_code, or "error_code" with an error_code parameter.
     */
    fun logLicenseAllowed(policyCode: String) {

        val bundle = Bundle()
        bundle.putString("event_action", "allow")
        bundle.putString("policy_code", policyCode)
        logEvent("app_license", bundle)
    }

    fun logLicenseDenied(policyCode: String) {

        val bundle = Bundle()
        bundle.putString("event_action", "dont_allow")
        bundle.putString("policy_code", policyCode)
        logEvent("app_license", bundle)
    }

    fun logLicenseError(errorCode: String) {

        val bundle = Bundle()
        bundle.putString("event_action", "error_code")
        bundle.putString("error_code", errorCode)
        logEvent("app_license", bundle)
    }

    /**
     * Store-check events carry only event_action, with no other parameters.
     */
    fun logStoreCheckAllowed() {

        val bundle = Bundle()
        bundle.putString("event_action", "allow")
        logEvent("store_check", bundle)
    }

    fun logStoreCheckDenied() {

        val bundle = Bundle()
        bundle.putString("event_action", "dont_allow")
        logEvent("store_check", bundle)
    }

    companion object {

        private var instance: AdEventTracker? = null

        /**
         * Creates the instance on the first call; later calls return that same object and ignore
         * the context they pass.
         */
        fun getInstance(context: Context): AdEventTracker {

            if (instance == null) {
                instance = AdEventTracker(context)
            }

            return instance!!
        }
    }
}
