/*
 * Wires the launch screen into the BaseAdActivity hooks. onCreate reads AppSettings before
 * initAds, because initAds needs the adLaunchM1 slot's refresh interval and limit. initBannerAd
 * creates a single AdPresenter, loadBannerAd fills it, and destroyBannerAd releases it. Both
 * interstitial hooks return null, so this screen has no full-screen ad. The remote config fetch
 * gets the same callback for success and failure, and that callback ends the screen.
 */
package com.team.timecalculator.page

import android.content.Context
import android.os.Bundle
import android.widget.Button
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.team.timecalculator.App
import com.team.timecalculator.R
import com.team.timecalculator.config.RemoteConfigLoader
import com.team.timecalculator.row.AppSettings
import com.team.timecalculator.row.Navigator
import app.datepicker.DateFormatter
import app.locale.LanguageHelper
import shared.core.common.listener.ActionCallback
import toolkit.core.ads.base.AdPresenter
import toolkit.core.ads.base.BaseAdActivity
import toolkit.core.ads.listener.AdListener
import toolkit.core.ads.loader.AdLoader

/**
 * Start screen: loads the remote config into AppSettings, then opens the timesheet. Its button
 * switches to the other language and starts the screen again in it.
 */
class LaunchActivity : BaseAdActivity() {

    /**
     * lateinit: any hook that reads it before onCreate assigns it throws.
     */
    private lateinit var appData: AppSettings
    /**
     * Null until initBannerAd runs; loadBannerAd uses !! on it, so initBannerAd must have been
     * called first.
     */
    private var adPresenter: AdPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_launch)
        appData = AppSettings.getInstance(this)
        initAds(appData.adLaunchM1.refreshInterval(), appData.adLaunchM1.refreshLimit())
        // This context carries the saved language, so the month and weekday names follow it.
        (application as App).setDateUtil(DateFormatter(this))

        val languageHelper = LanguageHelper(this)
        val switchButton = findViewById<Button>(R.id.x_btn_1)
        switchButton.setText(R.string.s_switch_language)
        switchButton.setOnClickListener {
            // recreate() runs onCreate again, so the DateFormatter is rebuilt under the newly
            // saved language and the config is fetched once more.
            languageHelper.setLanguage(this, languageHelper.getOtherLanguage())
            recreate()
        }

        // On failure the loader has shown its toast; the timesheet opens either way.
        val openHome = object : ActionCallback {
            override fun onAction() {
                // A callback that reaches an instance already replaced by recreate() opens
                // nothing, so the timesheet is not started twice.
                if (isDestroyed) return
                Navigator().openHome(this@LaunchActivity)
                finish()
            }
        }
        RemoteConfigLoader().fetchRemoteConfig(findViewById(R.id.x_progress), appData, openHome, openHome)
    }

    override fun initBannerAd() {
        adPresenter = AdPresenter(findViewById(R.id.x_ad_body_1), viewTools)
        adPresenter!!.setup(false, false)
    }

    override fun loadBannerAd() {
        // Only an enabled slot requests an ad, and a successful load is what makes the presenter
        // visible.
        if (appData.adLaunchM1.isEnabled()) {
            adPresenter!!.setAd(AdLoader.load(appData.adLaunchM1.getUnitId(),
                getString(R.string.s_ad_qa_or_prod), this, AdSize.RECTANGLE_HEIGHT_250,
                object : AdListener {
                    override fun onLoaded() {
                        adPresenter?.setVisible(true)
                    }
                    // onFailure and onError both end in markAdFailed, so the error code and
                    // message are not kept.
                    override fun onFailure() {
                        appData.adLaunchM1.markAdFailed()
                    }
                    override fun onError(errorCode: String, errorMessage: String) {
                        appData.adLaunchM1.markAdFailed()
                    }
                }, adPresenter!!.container(), "Launch", "Launch_M_1"))
        } else {
            // A disabled slot still shows the presenter, with no ad loaded into it.
            adPresenter?.setVisible(true)
        }
    }

    override fun destroyBannerAd() {
        // With ?. this does nothing when initBannerAd never ran.
        adPresenter?.destroy()
    }

    override fun createInterstitialAd(): InterstitialAd? = null

    override fun createExitInterstitialAd(): InterstitialAd? = null

    /**
     * Premium changes have no effect on this screen.
     */
    override fun onPremiumChanged(context: Context, flag: Boolean) {
    }
}
