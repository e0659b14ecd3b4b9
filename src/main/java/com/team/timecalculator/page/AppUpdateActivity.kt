/*
 * Builds a version page whose content turns on one comparison: appData.updateVersion against the
 * literal "1.01c", which is also written into the installed-version field. onCreate loads
 * AppSettings first because every later step reads it. It then starts ads from adUpdateS1's
 * refresh settings and builds the toolbar, the read-only version and change rows, and the action
 * button. When the versions match, the page reads as a change list, the button cancels and back is
 * never blocked; when they differ, it announces an update, the button opens the store listing and
 * back may be refused. Only a banner ad is used, and every interstitial hook returns null or does
 * nothing.
 */
package com.team.timecalculator.page

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.team.timecalculator.R
import com.team.timecalculator.row.AppSettings
import com.team.timecalculator.row.NoteViewHolder

import toolkit.core.ads.listener.AdListener
import toolkit.core.ads.loader.AdLoader
import toolkit.core.ads.base.AdPresenter
import toolkit.core.ads.base.BaseAdActivity
import core.lib.ui.shape.ButtonStyler
import toolkit.core.common.toolbar.ToolbarHelper
import core.lib.ui.util.MarketLauncher

/**
 * Shows the installed version next to appData.updateVersion. When updateVersion equals "1.01c",
 * the same literal used as the installed version, the page shows a change list; otherwise it
 * offers an update.
 */
class AppUpdateActivity : BaseAdActivity() {
  /**
   * Each row pairs a title view with a content edit field, and this page makes all three content
   * fields read-only.
   */
  private lateinit var installedVersion: NoteViewHolder
  private lateinit var latestVersion: NoteViewHolder
  private lateinit var changes: NoteViewHolder
  private lateinit var toolbarContent: ToolbarHelper
  private lateinit var actionButton: Button

  /**
   * This is null until initBannerAd assigns it, and loadBannerAd dereferences it with !!, so
   * loading must not happen before that assignment.
   */
  private var adBanner: AdPresenter? = null

  /**
   * Assigned in onCreate before any init step; reading this lateinit earlier throws.
   */
  private lateinit var appData: AppSettings

  /**
   * The page creates no interstitial, so this and the other interstitial hooks below return null
   * or do nothing.
   */
  override fun createInterstitialAd(): InterstitialAd? {
    return null
  }

  override fun createExitInterstitialAd(): InterstitialAd? {
    return null
  }

  /**
   * Premium changes have no effect on this page.
   */
  override fun onPremiumChanged(
    c: Context,
    showPremium: Boolean
  ) {
  }

  override fun loadInterstitialAd() {
  }

  override fun destroyBannerAd() {
    adBanner?.destroy()
  }

  override fun destroyInterstitialAd() {
  }

  override fun initInterstitialAd() {
  }

  /**
   * Wraps the view with id x_ad_body_1 from the layout that onCreate sets.
   */
  override fun initBannerAd() {
    val adHolder =
      AdPresenter(
        findViewById<View>(R.id.x_ad_body_1),
        viewTools
      )
    adBanner = adHolder
    adHolder.setup(true, false)
  }

  override fun loadBannerAd() {
    // When adUpdateS1 is enabled, a banner is requested with its unit id into the presenter's
    // container. The label passed along follows the same version test as the rest of the page,
    // e.g. updateVersion "1.02" gives "Update".
    if (appData.adUpdateS1.isEnabled()) {
      adBanner!!.setAd(
        AdLoader.load(
          appData.adUpdateS1.getUnitId(),
          getString(R.string.s_ad_qa_or_prod),
          this, AdSize.BANNER_HEIGHT_50,
          object : AdListener {
            // Errors and no-fill both call markAdFailed on the same config, so the config cannot
            // tell the two apart.
            override fun onError(code: String, message: String) {
              appData
                .adUpdateS1
                .markAdFailed()
            }

            override fun onFailure() {
              appData
                .adUpdateS1
                .markAdFailed()
            }

            // For an enabled config, the banner is made visible only from this success callback.
            override fun onLoaded() {
              adBanner
                ?.setVisible(true)
            }

            override fun onClicked() {
            }
          },
          adBanner!!.container(),
          if (appData.updateVersion ==
            "1.01c"
          ) {
            "Changes"
          } else {
            "Update"
          },
          "Update_S_1"
        )
      )
    } else {
      adBanner?.setVisible(true)
    }
  }

  /**
   * Fills the three rows: the installed version is the fixed literal, the latest version is
   * appData.updateVersion and the changes row gets appData.updateChanges. All three rows are
   * non-editable with empty hints, so an empty value shows blank.
   */
  private fun initVersionViews() {
    installedVersion =
      NoteViewHolder(findViewById<View>(R.id.x_installed_version), viewTools)
    latestVersion = NoteViewHolder(findViewById<View>(R.id.x_latest_version), viewTools)
    changes = NoteViewHolder(findViewById<View>(R.id.x_changes), viewTools)

    installedVersion.titleView.setText(R.string.s_installed_version)
    installedVersion.contentEdit
      .setText("1.01c")
    latestVersion.titleView.setText(R.string.s_new_version)
    latestVersion.contentEdit
      .setText(
        appData.updateVersion
      )
    // Lifts the length cap on the change list so that a long updateChanges is shown in full.
    viewTools.setMaxLength(
      changes
        .contentEdit,
      Int.MAX_VALUE
    )
    viewTools.setEditable(
      installedVersion
        .contentEdit,
      false
    )
    viewTools.setEditable(latestVersion.contentEdit, false)
    viewTools.setEditable(changes.contentEdit, false)
    viewTools.setMaxLength(
      changes
        .contentEdit,
      Int.MAX_VALUE
    )
    installedVersion.contentEdit
      .setHint(
        ""
      )
    latestVersion.contentEdit
      .setHint(
        ""
      )
    changes.contentEdit
      .setHint(
        ""
      )
    changes.titleView.setText(R.string.s_changes)
    // Multi-line text input lets the change list wrap over several lines.
    changes.contentEdit
      .setInputType(
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
      )
    // The change list is filled from appData.updateChanges and is read-only, like both version fields.
    viewTools.setText(
      changes
        .contentEdit,
      appData
        .updateChanges
    )
  }

  /**
   * The label and the click action use the same version test, so they always agree. Matching
   * versions give Cancel, which goes through onBackPressed; differing versions give Update, which
   * opens the store page.
   */
  private fun initActionButton() {
    val shape = ButtonStyler()
    actionButton =
      findViewById(R.id.x_btn)
    actionButton.setBackgroundResource(
      R.drawable.d_button_1
    )
    shape.style(
      actionButton, 0, ContextCompat
        .getColor(
          this, R
            .color
            .c_green_8
        ), R.drawable.d_button_1
    )
    if (appData.updateVersion == "1.01c") {
      actionButton.setText(
        getString(
          R.string
            .s_cancel
        )
      )
    } else {
      actionButton
        .setText(
          getString(
            R.string
              .s_update
          )
        )
    }
    actionButton.setOnClickListener(
      object : View.OnClickListener {
        override fun onClick(view: View) {
          if (appData.updateVersion == "1.01c") {
            // With matching versions the mandatory check in onBackPressed is false, so the page
            // closes.
            onBackPressed()
          } else {
            // Opens the store listing for this fixed package name.
            MarketLauncher().open(
              this@AppUpdateActivity,
              "com.team.timecalculator"
            )
          }
        }
      }
    )
  }

  /**
   * The title uses the same comparison, written here with !=: differing versions give the
   * update-available title, and equal versions give the changes title.
   */
  private fun initToolbar() {
    toolbarContent =
      ToolbarHelper(this, true)
    toolbarContent.setColors(
      R.color.c_toolbar_background_1,
      R.style.AppTheme_Toolbar_TitleText_App,
      R.style.AppTheme_Toolbar_Subtitle_App,
      R.color.c_toolbar_foreground_1
    )
    toolbarContent.setTitle(
      if (appData.updateVersion !=
        "1.01c"
      ) {
        R.string
          .s_app_update_available
      } else {
        R.string.s_changes
      }
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.l_app_update_page)
    // Loaded before initAds and the init steps, because all of them read appData.
    appData = AppSettings.getInstance(this)
    initAds(
      appData.adUpdateS1.refreshInterval(),
      appData
        .adUpdateS1.refreshLimit()
    )
    initToolbar()
    initVersionViews()
    initActionButton()
  }

  /**
   * Menu items are handed to ToolbarHelper, and its result is returned.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return toolbarContent.handleMenuItem(item)
  }

  /**
   * Back is refused with a toast only when updateMandatory is true and updateVersion differs from
   * "1.01c"; in every other case the page closes normally.
   */
  override fun onBackPressed() {
    // For example, updateMandatory true with updateVersion "1.02" shows the toast and stays on the
    // page, while "1.01c" closes it.
    if (appData.updateMandatory && appData
        .updateVersion !=
      "1.01c"
    ) {
      Toast
        .makeText(
          this, R.string.s_this_update_is_mandatory_please_click_update,
          Toast.LENGTH_SHORT
        ).show()
    } else {
      super.onBackPressed()
    }
  }
}
