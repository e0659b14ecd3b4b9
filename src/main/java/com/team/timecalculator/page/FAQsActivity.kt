/*
 * Shows a static about screen: one TextView rendered as HTML from three joined string resources,
 * under a styled toolbar, with a rectangle banner ad. onCreate loads AppSettings, passes the
 * adAboutM1 slot's refresh interval and limit to initAds, then sets up the toolbar and the text.
 * initBannerAd builds the AdPresenter that loadBannerAd and destroyBannerAd then use. The
 * interstitial hooks create nothing.
 */
package com.team.timecalculator.page

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.team.timecalculator.R
import com.team.timecalculator.row.AppSettings
import toolkit.core.ads.base.AdPresenter
import toolkit.core.ads.base.BaseAdActivity
import toolkit.core.ads.listener.AdListener
import toolkit.core.ads.loader.AdLoader
import toolkit.core.common.toolbar.ToolbarHelper

class FAQsActivity : BaseAdActivity() {
    private lateinit var faqText: TextView
    private lateinit var toolbarHelper: ToolbarHelper
    /**
     * Null until initBannerAd runs, so destroyBannerAd skips it while null and loadBannerAd
     * assumes it is already set.
     */
    private var adPresenter: AdPresenter? = null
    private lateinit var appData: AppSettings

    /**
     * Both interstitial factories return null, so this screen builds neither an interstitial nor
     * an exit interstitial.
     */
    override fun createInterstitialAd(): InterstitialAd? {
        return null
    }

    override fun createExitInterstitialAd(): InterstitialAd? {
        return null
    }

    override fun destroyBannerAd() {
        adPresenter?.destroy()
    }

    override fun initBannerAd() {
        // loadBannerAd dereferences adPresenter with !!, so this must run before loadAd or it throws.
        adPresenter = AdPresenter(findViewById(R.id.x_ad_body_1), viewTools)
        adPresenter!!.setup(false, false)
    }

    /**
     * Loads a rectangle ad of height 250 into the presenter's container only when the adAboutM1
     * slot is enabled; when it is disabled, the presenter is just made visible with no ad loaded.
     */
    override fun loadBannerAd() {
        if (appData.adAboutM1.isEnabled()) {
            adPresenter!!.setAd(AdLoader.load(appData.adAboutM1.getUnitId(),
                getString(R.string.s_ad_qa_or_prod), this, AdSize.RECTANGLE_HEIGHT_250,
                object : AdListener {
                    override fun onLoaded() {
                        adPresenter?.setVisible(true)
                    }
                    override fun onFailure() {
                        // Both failure callbacks only mark the adAboutM1 slot as failed and leave
                        // the presenter's visibility unchanged.
                        appData.adAboutM1.markAdFailed()
                    }
                    override fun onError(errorCode: String, errorMessage: String) {
                        appData.adAboutM1.markAdFailed()
                    }
                    override fun onClicked() {
                    }
                }, adPresenter!!.container(), "About", "About_M_1"))
        } else {
            adPresenter?.setVisible(true)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.l_faq)
        // appData is lateinit and loadBannerAd reads it, so it must be assigned before any ad loading.
        appData = AppSettings.getInstance(this)
        initAds(appData.adAboutM1.refreshInterval(),
            appData.adAboutM1.refreshLimit())
        toolbarHelper = ToolbarHelper(this, true)
        toolbarHelper.setColors(R.color.c_toolbar_background_1, R.style.AppTheme_Toolbar_TitleText_App, R.style.AppTheme_Toolbar_Subtitle_App, R.color.c_toolbar_foreground_1)
        toolbarHelper.setTitle(R.string.s_about)
        faqText = findViewById(R.id.x_faq_holder)
        // The three strings are joined with no separator before HTML rendering, so any spacing or
        // markup between them must be inside the resources themselves.
        viewTools.setHtmlText(faqText, getString(R.string.s_name) +
                getString(R.string.s_short_desc) + getString(R.string.s_full_desc))
    }

    /**
     * Menu item handling is delegated entirely to toolbarHelper, and its result is returned
     * unchanged.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return toolbarHelper.handleMenuItem(menuItem)
    }

    override fun destroyInterstitialAd() {
    }

    override fun initInterstitialAd() {
    }

    override fun pauseBannerAd() {
    }

    /**
     * Premium status changes are ignored on this screen, as are the empty interstitial and pause
     * hooks above.
     */
    override fun onPremiumChanged(context: Context, isSilent: Boolean) {
    }
}
