/*
 * Builds a settings screen from a fixed set of rows. Each row layout holds an x_title TextView,
 * which setupRow labels and styles, and each row then gets a click action. Some actions flip flags
 * in AppSettings, some set an activity result and close the screen so the caller can act on it,
 * and the rest open other screens or links. The banner ad follows the same init, load and destroy
 * path as the about screen, but uses the adSettingM1 slot. onCreate must assign appData before
 * initAds, because loadBannerAd and every row reads it.
 */
package com.team.timecalculator.page

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.team.timecalculator.R
import com.team.timecalculator.database.TimeCalcDao
import com.team.timecalculator.database.TimeEntryDao
import com.team.timecalculator.row.AppSettings
import com.team.timecalculator.row.Navigator
import toolkit.core.ads.base.AdPresenter
import toolkit.core.ads.base.BaseAdActivity
import toolkit.core.ads.listener.AdListener
import toolkit.core.ads.loader.AdLoader
import toolkit.core.common.activity.launch
import shared.core.common.dialog.ConfirmDialog
import core.lib.ui.util.MarketLauncher
import toolkit.core.common.toolbar.ToolbarHelper

class SettingsActivity : BaseAdActivity() {
    private lateinit var appData: AppSettings
    /**
     * Opens the store listing for the package name passed at the rating row.
     */
    private var rateHelper = MarketLauncher()
    /**
     * Routes the FAQ, update, contact and all-apps rows to their destinations.
     */
    private var appLinks = Navigator()
    private lateinit var toolbarHelper: ToolbarHelper
    private var adPresenter: AdPresenter? = null

    /**
     * Finds x_title inside the given row rather than the whole activity, so rows sharing one
     * layout stay independent. It returns that same row so callers can chain setOnClickListener
     * onto it.
     */
    private fun setupRow(layout: View, titleResId: Int): View {
        val textView: TextView = layout.findViewById(R.id.x_title)
        textView.setText(titleResId)
        viewTools.setTextStyle(textView, 2)
        viewTools.setTextColor(textView, R.color.c_text_1)
        viewTools.setTextSize(textView, R.dimen.dimen_16_sp)
        return layout
    }

    override fun createInterstitialAd(): InterstitialAd? {
        return null
    }

    override fun createExitInterstitialAd(): InterstitialAd? {
        return null
    }

    override fun destroyBannerAd() {
        adPresenter?.destroy()
    }

    /**
     * Must run before loadBannerAd, which dereferences adPresenter with !!.
     */
    override fun initBannerAd() {
        adPresenter = AdPresenter(findViewById(R.id.x_ad_body_1), viewTools)
        adPresenter!!.setup(false, false)
    }

    /**
     * When adSettingM1 is disabled, no ad is requested, but the presenter is still made visible;
     * both failure callbacks only mark the slot as failed.
     */
    override fun loadBannerAd() {
        if (appData.adSettingM1.isEnabled()) {
            adPresenter!!.setAd(AdLoader.load(appData.adSettingM1.getUnitId(),
                getString(R.string.s_ad_qa_or_prod), this, AdSize.RECTANGLE_HEIGHT_250,
                object : AdListener {
                    override fun onLoaded() {
                        adPresenter?.setVisible(true)
                    }
                    override fun onFailure() {
                        appData.adSettingM1.markAdFailed()
                    }
                    override fun onError(errorCode: String, errorMessage: String) {
                        appData.adSettingM1.markAdFailed()
                    }
                    override fun onClicked() {
                    }
                }, adPresenter!!.container(), "Settings", "Setting_M_1"))
        } else {
            adPresenter?.setVisible(true)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.l_setting)
        appData = AppSettings.getInstance(this)
        initAds(appData.adSettingM1.refreshInterval(),
            appData.adSettingM1.refreshLimit())
        toolbarHelper = ToolbarHelper(this, true)
        toolbarHelper.setColors(R.color.c_toolbar_background_1, R.style.AppTheme_Toolbar_TitleText_App, R.style.AppTheme_Toolbar_Subtitle_App, R.color.c_toolbar_foreground_1)
        toolbarHelper.setTitle(R.string.s_settings)
        // The label is picked once from the sign-in state at creation time, and nothing here
        // refreshes it later. When signed in, a click only shows a toast. Otherwise the click sets
        // the written-to-local flag, sets requestCodeEdit as the result and goes back, so the
        // caller decides what to do next.
        setupRow(findViewById(R.id.x_backup), if (appData.hasSignedInAccount()) {
            R.string.s_online_backup_enabled
       } else {
            R.string.s_enable_online_sync
        }).setOnClickListener {
            if (appData.hasSignedInAccount()) {
                Toast.makeText(this, R.string.s_already_on, Toast.LENGTH_SHORT).show()
            } else {
                appData.setWrittenToLocal(true)
                setResult(appData.requestCodeEdit)
                onBackPressed()
            }
        }
        // Without a signed-in account the clear-all row is hidden, although its click listener
        // below is still attached.
        if (!appData.hasSignedInAccount()) {
            val container = findViewById<RelativeLayout>(R.id.x_delete)
            container.visibility = View.GONE
        }
        setupRow(findViewById(R.id.x_entry), R.string.s_total_entry).setOnClickListener {
            // Both button labels are s_ok. The negative button is hidden below, so the dialog
            // shows a single dismiss button, and its message is filled in after show().
            val dialog = ConfirmDialog(this, null, null, R.string.s_total_entry, R.string.s_ok, R.string.s_ok, viewTools)
            dialog.show()
            // Each count is element 0 of a DAO's getBoundaries(). For example, values of 5 and 12
            // give two lines, "<s_total_datesheet>: 5" and "<s_total_timesheet>: 12".
            val text = getString(R.string.s_total_datesheet) +
                    ":" + " " + TimeCalcDao(this).getBoundaries()[0].toString() + "\n" +
                    getString(R.string.s_total_timesheet) + ":" + " " +
                    TimeEntryDao(this).getBoundaries()[0].toString()
            dialog.getMessageView().text = text
            dialog.getRootLayout().setBackgroundResource(R.drawable.d_box_1)
            viewTools.setTextColor(dialog.getPositiveButton(), R.color.c_white_1)
            viewTools.setBackground(dialog.getPositiveButton(), R.drawable.d_button_3)
            dialog.getNegativeButton().visibility = View.GONE
        }
        setupRow(findViewById(R.id.x_delete), R.string.s_clear_all_entries).setOnClickListener {
            // This screen deletes nothing itself and leaves clearing to the caller.
            setResult(RESULT_OK)
            finish()
        }
        val dateFormatRow = findViewById<View>(R.id.x_date_format)
        // The label names the format the row switches to: with 24-hour format enabled, it shows
        // s_12_hour_format.
        setupRow(dateFormatRow, if (appData.is24HourFormatEnabled()) {
            R.string.s_12_hour_format
        } else {
            R.string.s_24_hour_format
        })
        // The listener is attached to the kept dateFormatRow reference, because it rewrites that
        // same row's title.
        dateFormatRow.setOnClickListener {
            // The flag is flipped first and then read back to pick the new label. For example,
            // true becomes false, so the title becomes s_24_hour_format.
            appData.setIs24HourFormat(!appData.is24HourFormatEnabled())
            if (appData.is24HourFormatEnabled()) {
                dateFormatRow.findViewById<TextView>(R.id.x_title).setText(R.string.s_12_hour_format)
            } else {
                dateFormatRow.findViewById<TextView>(R.id.x_title).setText(R.string.s_24_hour_format)
            }
        }
        setupRow(findViewById(R.id.x_language), R.string.s_switch_language).setOnClickListener {
            // finishCurrent = false is passed, so this screen is not asked to finish when
            // LaunchActivity opens.
            launch(finishCurrent = false, activityClass = LaunchActivity::class.java)
        }
        setupRow(findViewById(R.id.x_about), R.string.s_about).setOnClickListener {
            appLinks.openFaqs(this)
        }
        setupRow(findViewById(R.id.x_rating), R.string.s_rating_and_review).setOnClickListener {
            rateHelper.open(this, "com.team.timecalculator")
        }
        // The label is s_changes only when updateVersion equals that exact literal, and s_update
        // for any other value; the click action is the same either way.
        setupRow(findViewById(R.id.x_update), if (appData.updateVersion ==
                "1.01c") R.string.s_changes else R.string.s_update).setOnClickListener {
            appLinks.openAppUpdate(this)
        }
        setupRow(findViewById(R.id.x_contact), R.string.s_contact).setOnClickListener {
            appLinks.openContact(this)
        }
        setupRow(findViewById(R.id.x_more_apps), R.string.s_all_apps).setOnClickListener {
            appLinks.openAllApps(this)
        }
        setupRow(findViewById(R.id.x_privacy), R.string.s_privacy_policy).setOnClickListener {
            // The privacy and terms rows both open URLs held in AppSettings through
            // viewTools.openUrl.
            viewTools.openUrl(this, appData.privacyUrl)
        }
        setupRow(findViewById(R.id.x_terms), R.string.s_terms_and_conditions).setOnClickListener {
            viewTools.openUrl(this, appData.termsUrl)
        }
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
     * Premium status changes are ignored here, as are the empty interstitial and pause hooks
     * above.
     */
    override fun onPremiumChanged(context: Context, isSilent: Boolean) {
    }
}
