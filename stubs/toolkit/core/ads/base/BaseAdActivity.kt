/*
 * Stand-in for the maker's in-house library: the base of every screen. It gives the screen its view
 * tools and saved language, and runs the screen's ad hooks at their points of the lifecycle.
 */
package toolkit.core.ads.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.locale.LanguageHelper
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import lib.core.ads.config.AdSlot
import lib.core.common.ui.ViewTools

abstract class BaseAdActivity : AppCompatActivity() {

    val viewTools = ViewTools()

    private var bannerWait = 0L
    private var lastBannerLoad = 0L
    private var firstInterstitial: InterstitialAd? = null
    private var secondInterstitial: InterstitialAd? = null

    /** Creates the banner holder on the page's slot. */
    abstract fun initBannerAd()

    abstract fun loadBannerAd()

    /** The first interstitial, or null when none is needed now. */
    abstract fun createInterstitialAd(): InterstitialAd?

    /** The second interstitial, or null when none is needed now. */
    abstract fun createExitInterstitialAd(): InterstitialAd?

    /** Told once the ads are set up whether the ad network is ready. */
    abstract fun onPremiumChanged(context: Context, flag: Boolean)

    open fun initInterstitialAd() {}

    open fun loadInterstitialAd() {}

    open fun pauseBannerAd() {}

    open fun destroyBannerAd() {}

    open fun destroyInterstitialAd() {}

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageHelper(newBase).attachSavedLanguage(newBase))
    }

    /** Runs after the screen's onCreate, which has set the content view and its settings. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        initBannerAd()
        if (System.currentTimeMillis() - lastBannerLoad >= bannerWait) loadBannerAd()
        initInterstitialAd()
        firstInterstitial = createInterstitialAd()
        secondInterstitial = createExitInterstitialAd()
        loadInterstitialAd()
        onPremiumChanged(this, AudienceNetworkAds.isInitialized(this))
    }

    override fun onPause() {
        pauseBannerAd()
        super.onPause()
    }

    override fun onDestroy() {
        destroyBannerAd()
        destroyInterstitialAd()
        super.onDestroy()
    }

    /** A banner slot's timing: no new banner until refreshInterval has passed since refreshLimit, its last load. */
    fun initAds(refreshInterval: Long, refreshLimit: Long) {
        bannerWait = refreshInterval
        lastBannerLoad = refreshLimit
    }

    /** Shows the first interstitial when its slot allows, after asking for a new one if needed. */
    fun refreshAdOne(slot: AdSlot) {
        firstInterstitial = createInterstitialAd() ?: firstInterstitial
        show(slot, firstInterstitial)
    }

    /** Shows the second interstitial when its slot allows, after asking for a new one if needed. */
    fun refreshAdTwo(slot: AdSlot) {
        secondInterstitial = createExitInterstitialAd() ?: secondInterstitial
        show(slot, secondInterstitial)
    }

    private fun show(slot: AdSlot, ad: InterstitialAd?) {
        if (ad != null && slot.requestShow() && ad.show()) slot.countShown()
    }
}
