/*
 * Stand-in for the maker's in-house library: requests banners and interstitials from the ad
 * network (itself a stand-in in com.facebook.ads) and reports each outcome to the screen's listener
 * and to the app's analytics.
 */
package toolkit.core.ads.loader

import android.app.Activity
import app.analytics.AdEventTracker
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import android.view.ViewGroup
import lib.common.ads.listener.InterstitialAdListener
import toolkit.core.ads.listener.AdListener

object AdLoader {

    /** Puts a banner of the unit in the container and loads it; mode is "prod" or a test mode. */
    fun load(unitId: String, mode: String, activity: Activity, size: AdSize, listener: AdListener,
             container: ViewGroup, pageName: String, adName: String): AdView {
        val tracker = AdEventTracker.getInstance(activity)
        val adView = AdView(activity, unitId, size)
        container.removeAllViews()
        container.addView(adView)
        tracker.logAdEvent("ad_banner", pageName, adName, "request_$mode")
        adView.loadAd(object : com.facebook.ads.AdListener {
            override fun onError(ad: Ad, error: AdError) {
                tracker.logErrorEvent("ad_banner", pageName, adName, "error", error.errorCode.toString(), error.errorMessage)
                if (error.errorCode == AdError.NO_FILL.errorCode) listener.onFailure()
                else listener.onError(error.errorCode.toString(), error.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                tracker.logAdEvent("ad_banner", pageName, adName, "loaded")
                listener.onLoaded()
                listener.onShown()
            }

            override fun onAdClicked(ad: Ad) = listener.onClicked()

            override fun onLoggingImpression(ad: Ad) {}
        })
        return adView
    }

    /** Creates an interstitial of the unit and starts loading it; with track, its request and errors reach analytics. */
    fun createInterstitial(unitId: String, mode: String, activity: Activity, listener: InterstitialAdListener,
                           pageName: String, adName: String, track: Boolean = false): InterstitialAd {
        val tracker = AdEventTracker.getInstance(activity)
        val interstitial = InterstitialAd(activity, unitId)
        if (track) tracker.logAdEvent("ad_interstitial", pageName, adName, "request_$mode")
        interstitial.loadAd(object : com.facebook.ads.InterstitialAdListener {
            override fun onError(ad: Ad, error: AdError) {
                if (track) tracker.logErrorEvent("ad_interstitial", pageName, adName, "error", error.errorCode.toString(), error.errorMessage)
                listener.onError(error.errorCode.toString(), error.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) = listener.onLoaded()

            override fun onAdClicked(ad: Ad) = listener.onClicked()

            override fun onLoggingImpression(ad: Ad) = listener.onImpression()

            override fun onInterstitialDisplayed(ad: Ad) = listener.onShown()

            override fun onInterstitialDismissed(ad: Ad) = listener.onDismissed()
        })
        return interstitial
    }
}
