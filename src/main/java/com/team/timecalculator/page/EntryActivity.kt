/*
 * Shows a list of stored time entries between a fixed header row and a footer total. The user can
 * swipe rows away, clear the list, open the add-entry screen, or sum every listed duration into
 * the footer. onCreate must run first: it loads the settings and date formatter, starts the ad
 * base class with the banner timing, then builds the toolbar and views. The click handlers and
 * onActivityResult depend on the adapter and data source created there. A date range returned to
 * onActivityResult queries the data source and refills the adapter, while two interstitial slots
 * are kept in fields that their listeners clear when the ad is dismissed or fails.
 */
package com.team.timecalculator.page

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alampata.common.net.state.NetworkState
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.team.timecalculator.App
import com.team.timecalculator.R
import com.team.timecalculator.adapter.EntryAdapter
import com.team.timecalculator.adapter.SwipeCallback
import com.team.timecalculator.database.TimeCalcDao
import com.team.timecalculator.row.AppSettings
import com.team.timecalculator.row.Navigator
import com.team.timecalculator.row.RowViewHolder

import toolkit.core.ads.listener.AdListener
import lib.common.ads.listener.InterstitialAdListener
import toolkit.core.ads.loader.AdLoader
import toolkit.core.ads.base.AdPresenter
import toolkit.core.ads.base.BaseAdActivity
import kit.android.core.toolbar.ToolbarBuilder
import toolkit.core.common.toolbar.ToolbarHelper
import app.datepicker.DateFormatter
import app.timepicker.TimeUtils

class EntryActivity : BaseAdActivity() {

    /**
     * Settings singleton that supplies the ad-unit entries (S1, I1, I2) and the written-to-local
     * flag read in onBackPressed.
     */
    private lateinit var appData: AppSettings
    private lateinit var dateUtil: DateFormatter
    private lateinit var toolbar: ToolbarHelper
    private lateinit var progressBar: ProgressBar
    private var bannerAd: AdPresenter? = null
    /**
     * First interstitial slot, built by createInterstitialAd and reset to null by its listener
     * after dismissal or an error.
     */
    private var entryInterstitialAd: InterstitialAd? = null
    /**
     * Second interstitial slot, built by createExitInterstitialAd and reset the same way as the
     * first.
     */
    private var listInterstitialAd: InterstitialAd? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: EntryAdapter
    /**
     * Total row below the list; its third and fourth cells show "-" hints until the calculate
     * button fills them.
     */
    private lateinit var footer: RowViewHolder
    /**
     * Title row above the list, built from the same item layout as the rows but with fixed column
     * labels.
     */
    private lateinit var header: RowViewHolder
    private lateinit var info: TextView
    private lateinit var dataSource: TimeCalcDao
    private lateinit var calc: Button
    private lateinit var view: Button
    private lateinit var clear: Button
    private lateinit var plus: Button


    /**
     * The order matters here: dataSource is created before the adapter that takes it, and the
     * adapter exists before the swipe callback and click handlers capture it.
     */
    private fun initViews() {
        // This one DAO is shared by the adapter and by the date-range query in onActivityResult.
        dataSource = TimeCalcDao(this)
        view = findViewById<View>(R.id.x_btn_1) as Button
        plus = findViewById<View>(R.id.x_btn_2) as Button
        clear = findViewById<View>(R.id.x_btn_3) as Button
        calc = findViewById<View>(R.id.x_btn_4) as Button
        info = findViewById<View>(R.id.x_txt_1) as TextView
        recyclerView = findViewById<View>(R.id.x_listview) as RecyclerView

        viewTools.setGravity(info, Gravity.CENTER)

        info.text = getString(R.string.s_swipe_to_delete)
        viewTools.setTextColor(info, R.color.c_text_1)
        viewTools.setTextSize(info, R.dimen.dimen_14_sp)
        val padding5 = viewTools.getDimen(this, R.dimen.dimen_5_dp)
        viewTools.setPadding(info, padding5, padding5, padding5, padding5)

        adapter = EntryAdapter(this, dataSource)

        val mLayoutManager = LinearLayoutManager(applicationContext)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        val divider = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.d_line_1)
        if (dividerDrawable != null)
            divider.setDrawable(dividerDrawable)

        recyclerView.addItemDecoration(divider)

        // Passes no drag directions and only the left swipe direction, so rows can be swiped left
        // but not reordered; the adapter is handed to the callback to receive the swipes.
        val swipeHandler = SwipeCallback(0, ItemTouchHelper.LEFT, adapter)
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(recyclerView)

        recyclerView.adapter = adapter

        var frameLayout= findViewById<FrameLayout>(R.id.x_header)
        var rowView= viewTools.inflate(this, R.layout.l_item_2, frameLayout)
        // The header reuses the list item layout and its holder, so the header cells line up with
        // the row cells.
        header = RowViewHolder(rowView as FrameLayout, viewTools)

        frameLayout.addView(rowView)
        header.foreLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.c_green_7))
        header.firstText.setText(R.string.s_date)
        header.secondText.setText(R.string.s_start_time)
        header.thirdText.setText(R.string.s_end_time)
        header.fourthText.setText(R.string.s_difference)
        header.notesView.visibility = View.GONE
        // Removes the last child of the header's foreground layout, so the header lacks the
        // trailing view that list rows keep.
        header.foreLayout.removeViewAt(header.foreLayout.childCount - 1)
        val margin5 = viewTools.getDimen(this, R.dimen.dimen_5_dp)
        viewTools.setMargin(header.image, margin5, margin5, margin5, margin5)

        // The frameLayout and rowView variables are reused for the footer container.
        frameLayout = findViewById<FrameLayout>(R.id.x_footer)
        rowView = viewTools.inflate(this, R.layout.l_item_2, frameLayout)

        footer = RowViewHolder(rowView as FrameLayout, viewTools)
        frameLayout.addView(rowView)

        footer.firstText.setText(R.string.s_total_time)
        footer.fourthText.setHint("-")
        footer.thirdText.setHint("-")

        footer.secondText.visibility = View.GONE
        footer.image.visibility = View.GONE
        footer.notesView.visibility = View.GONE

        plus.setBackgroundResource(R.drawable.d_button_3)
        calc.setBackgroundResource(R.drawable.d_button_2)
        clear.setBackgroundResource(R.drawable.d_button_2)
        view.setBackgroundResource(R.drawable.d_button_3)

        viewTools.setTextColor(clear, R.color.c_text_1)
        viewTools.setTextColor(calc, R.color.c_text_1)

        plus.text = "+"
        clear.text = getString(R.string.s_clear)
        calc.text = getString(R.string.s_calculate)
        view.text = getString(R.string.s_view)

        val navigator = Navigator()

        // The clear, view and plus buttons act only while NetworkState reports a connection, and
        // otherwise the click does nothing. The calculate button has no such check.
        clear.setOnClickListener({
            if (NetworkState.isConnected(this))
                adapter.clearItems()
        })

        view.setOnClickListener({
            if (NetworkState.isConnected(this))
                // Both buttons open the same add-entry screen: view passes false and plus passes
                // true.
                navigator.openAddEntry(this, false)
        })
        plus.setOnClickListener({
            if (NetworkState.isConnected(this))
                navigator.openAddEntry(this, true)
        })

        calc.setOnClickListener({

            val utils = TimeUtils()
            // A null result means there was nothing to sum, and it is reported with a toast
            // instead of touching the footer.
            val result = utils.sumDurations(adapter.getDurations())

            if (result == null)
                Toast.makeText(this, R.string.s_no_time_in_list_to_calculate, Toast.LENGTH_SHORT).show()
            else {
                val foot = footer
                foot.thirdText.setText(result[0])
                // For example, a result whose second and third items are "3" and "15" shows "3
                // hours 15 minutes", with the unit words taken from string resources.
                foot.fourthText.setText(result[1] + " " + getString(R.string.s_hours) + " " + result[2] + " " + getString(R.string.s_minutes))
                // Only a successful calculation asks the base class to refresh the second
                // interstitial slot.
                refreshAdTwo(appData.adEntryI2)
            }
        })
    }

    /**
     * Sets the toolbar colors and title, then attaches a progress bar built by ToolbarBuilder and
     * tints it white.
     */
    private fun initToolbar() {
        toolbar = ToolbarHelper(this, true)
        toolbar.setColors(R.color.c_toolbar_background_1,
                R.style.AppTheme_Toolbar_TitleText_App,
                R.style.AppTheme_Toolbar_Subtitle_App,
                R.color.c_toolbar_foreground_1)
        toolbar.setTitle(R.string.s_datesheet)
        val progressFactory = ToolbarBuilder(viewTools)
        progressBar = progressFactory.buildProgress(this, toolbar)
        viewTools.setTint(progressBar, R.color.c_white_1)
    }

    /**
     * bannerAd is assigned only here, and loadBannerAd dereferences it with !!, so this must run
     * before any banner load.
     */
    override fun initBannerAd() {
        bannerAd = AdPresenter(findViewById(R.id.x_ad_body_1), viewTools)
        bannerAd!!.setup(true, false)
    }

    override fun loadBannerAd() {
        // When the unit is disabled, no new banner is requested and the existing container is just
        // made visible. Loading and error both call markAdFailed.
        if (appData.adEntryS1.isEnabled())
            bannerAd!!.setAd(AdLoader.load(appData.adEntryS1.getUnitId(),
                    getString(R.string.s_ad_qa_or_prod),
                    this, AdSize.BANNER_HEIGHT_50,
                    object : AdListener {
                         override fun onShown() {
                            bannerAd?.setVisible(true)
                        }

                         override fun onError(errorCode: String, errorMessage: String){
                            appData.adEntryS1.markAdFailed()
                        }

                        override fun onLoaded() {
                            appData.adEntryS1.markAdFailed()
                        }

                        override fun onClicked() {
                        }

                    } as AdListener,
                    bannerAd!!.container(), "EntryList", "Entry_S_1"))
        else
            bannerAd?.setVisible(true)
    }


    /**
     * Builds a new first-slot ad only when the I1 entry's shouldLoad accepts the current field.
     * Otherwise it returns null, even when an ad is already held in the field.
     */
    override fun createInterstitialAd(): InterstitialAd? {
        if (appData.adEntryI1.shouldLoad(entryInterstitialAd)) {
            entryInterstitialAd = AdLoader.createInterstitial(appData.adEntryI1.getUnitId(),
                    getString(R.string.s_ad_qa_or_prod), this, object : InterstitialAdListener {
                override fun onShown() {
                }

                override fun onDismissed() {
                    entryInterstitialAd?.destroy()
                    entryInterstitialAd = null
                }
                override fun onLoaded() {
                    // The loaded flag is recorded on the settings entry rather than in this
                    // activity.
                    appData.adEntryI1.setLoaded(true)
                }

                override fun onError(errorCode: String, errorMessage: String) {
                    appData.adEntryI1.setLoaded(false)
                    entryInterstitialAd?.destroy()
                    entryInterstitialAd = null
                }

                override fun onClicked() {
                }

                override fun onImpression() {
                }

            }, "EntryList", "Entry_I_1", true)
            return entryInterstitialAd
        }
        return null
    }

    /**
     * Follows the same pattern as createInterstitialAd but for the I2 entry and the second field,
     * without the trailing boolean argument.
     */
    override fun createExitInterstitialAd(): InterstitialAd? {
        if (appData.adEntryI2.shouldLoad(listInterstitialAd)) {
            listInterstitialAd = AdLoader.createInterstitial(appData.adEntryI2.getUnitId(),
                    getString(R.string.s_ad_qa_or_prod),
                    this, object : InterstitialAdListener {
                override fun onShown() {
                }

                override fun onDismissed() {
                    listInterstitialAd?.destroy()
                    listInterstitialAd = null
                }
                override fun onLoaded() {
                    // Marks the I2 entry as loaded so its shouldLoad check can take this into
                    // account.
                    appData.adEntryI2.setLoaded(true)
                }

                override fun onError(errorCode: String, errorMessage: String) {
                    appData.adEntryI2.setLoaded(false)
                    listInterstitialAd?.destroy()
                    listInterstitialAd = null
                }

                override fun onClicked() {
                }

                override fun onImpression() {
                }

            }, "EntryList", "Entry_I_2")
            return listInterstitialAd
        }
        return null
    }

    override fun initInterstitialAd() {
    }

    override fun pauseBannerAd() {
        bannerAd?.pause()
    }

    /**
     * Destroys whichever of the two interstitials is present.
     */
    override fun destroyInterstitialAd() {
        entryInterstitialAd?.destroy()
        listInterstitialAd?.destroy()
    }

    override fun loadInterstitialAd() {
    }

    /**
     * Gives outside code read access to the first interstitial slot.
     */
    fun getEntryInterstitialAd(): InterstitialAd? {
        return entryInterstitialAd
    }

    /**
     * Lets outside code replace or clear the first interstitial slot.
     */
    fun setEntryInterstitialAd(value: InterstitialAd?) {
        entryInterstitialAd = value
    }

    override fun onPremiumChanged(context: Context, showAd: Boolean) {
    }

    /**
     * Handles only request code 501 when the result is RESULT_OK and the extras hold both keys "1"
     * and "2". Any other result is passed to super and then ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            501 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null)
                        return
                    val b = data.extras
                    if (b != null) {
                        if (b.containsKey("1") && b.containsKey("2")) {
                            val date1 = b.getString("1")
                            val date2 = b.getString("2")
                            // Both dates are parsed with the dd-MM-yyyy pattern. The !! throws if
                            // a key is present but holds a null string.
                            val utils1 = dateUtil.parseDate(date1!!, "dd-MM-yyyy", false)
                            val utils2 = dateUtil.parseDate(date2!!, "dd-MM-yyyy", false)
                            // The list is emptied only when the first date parses. If it does not
                            // parse, the queried entries are appended to the rows already shown.
                            if (utils1 != null) {
                                adapter.clearItems()
                            }
                            // A date that fails to parse becomes 0L. For example, an unparsable
                            // second date gives the range from m1 to 0.
                            val m1 = if (utils1 != null) utils1.timeInMillis else 0L
                            val m2 = if (utils2 != null) utils2.timeInMillis else 0L
                            val items = dataSource.getEntriesBetween(m1, m2, dateUtil)
                            adapter.addItems(items)
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // setResult has to come before super.onBackPressed, which finishes the activity, so that
        // the caller receives RESULT_OK whenever the settings report local writes.
        if (appData.isWrittenToLocal())
            setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    /**
     * appData and dateUtil are lateinit, so they must be assigned before initAds and the init
     * methods read them. Reading either one earlier throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_list_page)
        appData = AppSettings.getInstance(this)
        dateUtil = (application as App).getDateUtil()
        // The banner's timing comes from the S1 ad entry in AppSettings.
        initAds(appData.adEntryS1.refreshInterval(), appData.adEntryS1.refreshLimit())
        initToolbar()
        initViews()
    }

    /**
     * A saved update may show the first interstitial slot, as a calculation shows the second.
     */
    fun onEntryUpdated(written: Boolean) {
        if (written) refreshAdOne(appData.adEntryI1)
    }

    /**
     * Menu handling is delegated entirely to the toolbar helper, and its boolean is returned
     * unchanged.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return toolbar.handleMenuItem(item)
    }
}
