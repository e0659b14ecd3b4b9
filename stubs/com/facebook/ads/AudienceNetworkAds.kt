/*
 * Stand-in for the Audience Network ad SDK (com.facebook.ads, an ad service that is not served and
 * not rebuilt). It lets the app's ad code run: every banner and interstitial request is answered,
 * through its listener, with "no fill", so no ad ever shows.
 */
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

object AudienceNetworkAds {

    private var initialized = false

    @JvmStatic
    fun initialize(context: Context) {
        initialized = true
    }

    @JvmStatic
    fun isInitialized(context: Context): Boolean = initialized
}

enum class AdSize(val height: Int) {
    BANNER_HEIGHT_50(50),
    RECTANGLE_HEIGHT_250(250)
}

class AdError(val errorCode: Int, val errorMessage: String) {
    companion object {
        @JvmField
        val NO_FILL = AdError(1001, "No fill")
    }
}

interface Ad {
    val placementId: String
    fun destroy()
}

interface AdListener {
    fun onError(ad: Ad, error: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
}

/** Answers a load request on the main thread, as the network would, with no fill. */
private fun answerNoFill(ad: Ad, listener: AdListener?) {
    Handler(Looper.getMainLooper()).post { listener?.onError(ad, AdError.NO_FILL) }
}

class AdView(context: Context, override val placementId: String, val size: AdSize) : FrameLayout(context), Ad {

    fun loadAd(listener: AdListener?) = answerNoFill(this, listener)

    override fun destroy() {
        removeAllViews()
    }
}

class InterstitialAd(context: Context, override val placementId: String) : Ad {

    private var destroyed = false

    fun loadAd(listener: InterstitialAdListener?) = answerNoFill(this, listener)

    /** Never true: no request is ever filled. */
    fun isAdLoaded(): Boolean = false

    fun show(): Boolean = !destroyed && isAdLoaded()

    override fun destroy() {
        destroyed = true
    }
}
