/*
 * Shows a screen listing entries from AppSettings in a RecyclerView, with a header line, a styled
 * toolbar and one rectangle banner ad. onCreate loads AppSettings first and passes the adAppsM1
 * refresh interval and limit to initAds. It then builds the toolbar, the header text and the list.
 * The BaseAdActivity banner hooks work through adBanner, which initBannerAd creates and
 * loadBannerAd fills, while both interstitial factories return null.
 */
package com.team.timecalculator.page

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.team.timecalculator.R
import com.team.timecalculator.adapter.AppListAdapter
import com.team.timecalculator.row.AppSettings
import toolkit.core.ads.loader.AdLoader
import toolkit.core.ads.listener.AdListener
import toolkit.core.ads.base.AdPresenter
import toolkit.core.ads.base.BaseAdActivity
import toolkit.core.common.toolbar.ToolbarHelper

class AllAppsActivity:BaseAdActivity(){
    private var toolbar:ToolbarHelper?=null
    private var adBanner: AdPresenter?=null
    /**
     * This is lateinit and is assigned in onCreate before initAds, so any ad hook that reads it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var appData: AppSettings
    override fun destroyBannerAd(){
        adBanner?.destroy()
    }
    override fun initBannerAd(){
        adBanner= AdPresenter(findViewById<View>(R.id.x_ad_body_1),viewTools)
        adBanner!!.setup(false,false)
    }
    override fun createExitInterstitialAd(): InterstitialAd? {
        return null
    }
    override fun initInterstitialAd(){
    }
    override fun loadInterstitialAd(){
    }
    override fun destroyInterstitialAd(){
    }

    override fun createInterstitialAd(): InterstitialAd? {
        return null
    }

    override fun loadBannerAd() {
        // A banner is requested only when adAppsM1 is enabled. adBanner!! assumes initBannerAd has
        // already run, and otherwise throws a NullPointerException.
        if(appData.adAppsM1.isEnabled()){
            adBanner!!.setAd(AdLoader.load(appData.adAppsM1.getUnitId(),getString(R.string.s_ad_qa_or_prod),this,AdSize.RECTANGLE_HEIGHT_250,object:AdListener{
                // Both failure callbacks record the failure on the same adAppsM1 setting and leave
                // the banner's visibility alone; only onLoaded makes it visible.
                override fun onError(errorCode:String, errorMessage:String){
                    appData.adAppsM1.markAdFailed()
                }
                override fun onFailure(){
                    appData.adAppsM1.markAdFailed()
                }
                override fun onLoaded(){
                    adBanner?.setVisible(true)
                }
                override fun onClicked(){
                }
            }, adBanner!!.container(),"App_List","Apps_M_1"))
        }else{
            adBanner?.setVisible(true)
        }
    }

    override fun onPremiumChanged(context:Context, consent:Boolean){
    }
    override fun onCreate(bundle:Bundle?){
        super.onCreate(bundle)
        setContentView(R.layout.l_all_apps)
        appData = AppSettings.getInstance(this)
        // This must follow the appData assignment above, because the refresh values come from
        // adAppsM1.
        initAds(appData.adAppsM1.refreshInterval(),appData.adAppsM1.refreshLimit())
        toolbar=ToolbarHelper(this,true)
        toolbar!!.setColors(R.color.c_toolbar_background_1,
            R.style.AppTheme_Toolbar_TitleText_App,
            R.style.AppTheme_Toolbar_Subtitle_App,
            R.color.c_toolbar_foreground_1
            )
        toolbar!!.setTitle(R.string.s_all_apps)
        val text=findViewById<TextView>(R.id.x_more_apps)
        viewTools.setTextColor(text,R.color.c_text_1)
        viewTools.setTextSize(text,R.dimen.dimen_14_sp)
        viewTools.applyFont(text)
        text.setText(R.string.s_our_more_apps_you_might_be_interested_in)
        viewTools.setGravity(text, Gravity.CENTER_HORIZONTAL)

        val listView=findViewById<RecyclerView>(R.id.x_listview)
        viewTools.setupList(listView,false)
        val adapter=AppListAdapter(this)
        listView.adapter=adapter
        listView.itemAnimator=DefaultItemAnimator()
        // getDrawable can return null, and in that case the divider keeps its default drawable
        // instead of d_line_1.
        val drawable= ContextCompat.getDrawable(this,R.drawable.d_line_1)

        val divider= DividerItemDecoration(this,DividerItemDecoration.VERTICAL)
        if(drawable!=null){
            divider.setDrawable(drawable)
        }
        listView.addItemDecoration(divider)

        // The entries come from a second AppSettings.getInstance call rather than from appData,
        // and the whole list goes to the adapter in one call.
        val list= AppSettings.getInstance(this).entries
        adapter.addItems(list)
    }
    override fun onOptionsItemSelected(item: MenuItem):Boolean{
        // Every menu item is delegated to the toolbar helper and its result returned; toolbar is
        // set in onCreate, so the !! holds once the activity is created.
        return toolbar!!.handleMenuItem(item)
    }
}
