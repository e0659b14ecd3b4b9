/*
 * Builds a contact form with a subject and a multi-line body, and hands the filled-in message to
 * MailSender. onCreate loads AppSettings first, starts ads from adMailS1's refresh settings, sets
 * up the toolbar, and styles the two rows and the send button. The button's click trims both
 * fields and, when both have text, sends the message with device details from the application's
 * downloader added to the body. If either field is empty after trimming, a toast asks for both
 * instead. Only a banner ad is used; the interstitial hooks return null or do nothing.
 */
package com.team.timecalculator.page

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.team.timecalculator.App
import com.team.timecalculator.R
import com.team.timecalculator.row.AppSettings
import com.team.timecalculator.row.NoteViewHolder

import toolkit.core.ads.listener.AdListener
import toolkit.core.ads.loader.AdLoader
import toolkit.core.ads.base.AdPresenter
import toolkit.core.ads.base.BaseAdActivity
import core.lib.ui.shape.ButtonStyler
import toolkit.core.common.toolbar.ToolbarHelper
import core.lib.ui.util.MailSender

class ContactActivity : BaseAdActivity() {
  private lateinit var toolbarContent: ToolbarHelper

  /**
   * Assigned in initBannerAd and null before that.
   */
  private var adBanner: AdPresenter? = null

  private lateinit var appData: AppSettings

  /**
   * The page uses no interstitial, so this and the other interstitial hooks return null or do
   * nothing.
   */
  override fun createInterstitialAd(): InterstitialAd? {
    return null
  }

  override fun createExitInterstitialAd(): InterstitialAd? {
    return null
  }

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

  override fun initBannerAd() {
    val adHolder =
      AdPresenter(
        findViewById<View>(R.id.x_ad_body_1),
        viewTools
      )
    adBanner = adHolder
    adHolder.setup(true, false)
  }

  /**
   * Same banner flow as the update page, but driven by adMailS1. adBanner!! relies on
   * initBannerAd having assigned it first.
   */
  override fun loadBannerAd() {
    // The fixed strings "Contact" and "Mail_S_1" are passed with the request, and both errors and
    // no-fill mark adMailS1 as failed.
    if (appData.adMailS1.isEnabled()) {
      adBanner!!.setAd(
        AdLoader.load(
          appData.adMailS1.getUnitId(),
          getString(R.string.s_ad_qa_or_prod),
          this, AdSize.BANNER_HEIGHT_50,
          object : AdListener {
            override fun onError(code: String, message: String) {
              appData
                .adMailS1
                .markAdFailed()
            }

            override fun onFailure() {
              appData
                .adMailS1
                .markAdFailed()
            }

            // For an enabled config, the banner is shown only after a load succeeds.
            override fun onLoaded() {
              adBanner
                ?.setVisible(true)
            }

            override fun onClicked() {
            }
          },
          adBanner!!.container(),
          "Contact",
          "Mail_S_1"
        )
      )
    } else {
      adBanner?.setVisible(true)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.l_mail)
    // Must come before initAds, which receives adMailS1's refresh interval and limit.
    appData = AppSettings.getInstance(this)
    initAds(
      appData.adMailS1.refreshInterval(),
      appData
        .adMailS1.refreshLimit()
    )
    toolbarContent =
      ToolbarHelper(this, true)
    toolbarContent.setColors(
      R.color.c_toolbar_background_1,
      R.style.AppTheme_Toolbar_TitleText_App,
      R.style.AppTheme_Toolbar_Subtitle_App,
      R.color.c_toolbar_foreground_1
    )
    toolbarContent.setTitle(R.string.s_contact)
    val btn: Button =
      findViewById(R.id.x_btn)
    // sub and body are locals captured by the click listener below, so the listener reads their
    // current text at each click.
    val sub =
      NoteViewHolder(findViewById<View>(R.id.x_subject), viewTools)
    val body =
      NoteViewHolder(findViewById<View>(R.id.x_body), viewTools)
    sub.titleView.setText(R.string.s_subject)
    sub.contentEdit
      .setHint(R.string.s_type)
    // Neither field has a length cap, so text of any length is sent.
    viewTools.setMaxLength(
      sub.contentEdit,
      Int.MAX_VALUE
    )
    body.titleView.setText(R.string.s_body)
    body.contentEdit
      .setHint(R.string.s_type)
    viewTools.setMaxLength(
      body
        .contentEdit,
      Int.MAX_VALUE
    )
    // The body is multi-line and at least dimen_150_dp tall, with text anchored top-start so
    // typing begins at the upper left of the box.
    body.contentEdit
      .setInputType(
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
      )
    viewTools.setMinHeight(
      body.contentEdit,
      R.dimen.dimen_150_dp
    )
    viewTools
      .setGravity(
        body
          .contentEdit,
        Gravity.TOP or Gravity.START
      )
    viewTools.setLayoutSize(
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.MATCH_PARENT, body
        .contentEdit
    )
    btn.setBackgroundResource(
      R.drawable.d_button_1
    )
    // Styles the button with colour c_green_8 over d_button_1, the same styling as the update
    // page's button.
    val shape = ButtonStyler()
    shape.style(
      btn, 0, ContextCompat
        .getColor(
          this, R
            .color
            .c_green_8
        ), R.drawable.d_button_1
    )
    btn.setText(R.string.s_send)
    btn.setOnClickListener(
      object : View.OnClickListener {
        // Both fields are trimmed first, so input made only of whitespace counts as empty.
        override fun onClick(view: View) {
          val subStr =
            sub.contentEdit.text.toString().trim()
          // Both nested checks fall through to the toast when a field is empty; only a complete
          // form reaches the send. For example, subject "Hi" with body "  " shows the toast.
          if (subStr.isNotEmpty()) {
            val bodyStr = body.contentEdit.text.toString().trim()
            // MailSender gets the s_mail string and a subject made of the app name, a colon, a
            // space and the trimmed subject, so "Bug" becomes "<app name>: Bug". The body is the
            // trimmed text, then five newlines, then the device description.
            if (bodyStr.isNotEmpty()) {
              // Device details are appended below the message body
              MailSender()
                .send(
                  this@ContactActivity,
                  getString(R.string.s_mail),
                  getString(R.string.s_app_name)
                    .toString() + ":" + " " + subStr, (
                    (
                      (
                        (
                          (
                            (
                              bodyStr +
                                "\n"
                              ) + "\n"
                            ) + "\n"
                          ) + "\n"
                        ) + "\n"
                      ) + (application as
                    App).getDownloader().deviceInfo().describe(
                    viewTools, this@ContactActivity
                  ).toString())
                )
              // Returning here keeps the toast below from appearing after a send.
              return
            }
          }
          // Reached only when either trimmed field is empty.
          Toast
            .makeText(
              this@ContactActivity, R.string
              .s_please_enter_body_and_sub,
              Toast.LENGTH_SHORT
            ).show()
        }
      }
    )
  }

  /**
   * Menu items are passed to ToolbarHelper, and its result is returned.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return toolbarContent.handleMenuItem(item)
  }
}
