/*
 * Application subclass that installs MultiDex when the base context attaches. In onCreate it
 * starts the ad network, creates the AppSettings and AdEventTracker singletons, and builds the
 * GlideImageLoader and Downloader, which other code then reads through the getters. onTerminate
 * releases both singletons before it calls super.
 */
package com.team.timecalculator

import android.content.Context
import androidx.multidex.MultiDex
import com.alampata.common.lib.GlideImageLoader
import com.facebook.ads.AudienceNetworkAds
import com.team.timecalculator.row.AppSettings
import app.analytics.AdEventTracker
import lib.common.base.app.BaseApplication
import lib.common.base.data.download.Downloader
import app.datepicker.DateFormatter

class App : BaseApplication() {

    private lateinit var glideImageLoader: GlideImageLoader
    /**
     * Nothing in this class assigns it, so getDateUtil throws UninitializedPropertyAccessException
     * until setDateUtil has run.
     */
    private lateinit var dateUtil: DateFormatter
    private lateinit var downloader: Downloader

    override fun attachBaseContext(base: Context)
    {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    fun getGlideImageLoader(): GlideImageLoader {
        return glideImageLoader
    }

    fun getDateUtil(): DateFormatter {
        return dateUtil
    }

    fun setDateUtil(dateUtil: DateFormatter) {
        this.dateUtil = dateUtil
    }

    fun getDownloader(): Downloader {
        return downloader
    }

    override fun onCreate() {
        super.onCreate()

        AudienceNetworkAds.initialize(this)
        AppSettings.getInstance(this);
        // Both lateinit fields are set only here, so their getters are usable only after onCreate.
        glideImageLoader = GlideImageLoader(this, R.drawable.i_loading)
        downloader = Downloader(this, packageName)
        AdEventTracker.getInstance(this)
    }

    override fun onTerminate() {
        AppSettings.getInstance(this).clearInstance();
        AdEventTracker.getInstance(this).release();
        super.onTerminate()
    }


}
