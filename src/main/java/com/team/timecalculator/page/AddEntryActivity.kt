/*
 * Runs one screen in one of two modes chosen by the intent's "Data" flag: add mode records a dated
 * entry with start and end times and a note, then stores it through TimeCalcDao; view mode picks
 * two dates and returns them to the caller in a result bundle. onCreate loads settings, reads the
 * flag, then builds the toolbar and views, and both of those branch on addMode. Date-picker
 * callbacks write day, month and year strings into fields and row inputs. The time-picker
 * listeners, the date callback and the add button all fill one shared TimeRecord. A banner ad
 * fills the base class hooks, and the interstitial hooks do nothing.
 */
package com.team.timecalculator.page

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.team.timecalculator.App
import com.team.timecalculator.R
import com.team.timecalculator.database.TimeCalcDao
import com.team.timecalculator.row.AppSettings
import com.team.timecalculator.row.TimePickerListeners
import com.team.timecalculator.row.DateRowViews
import com.team.timecalculator.row.NoteViewHolder
import app.datepicker.DateFormatter
import app.datepicker.DatePickerFragment
import app.datepicker.listener.OnDateSelectedListener
import app.timepicker.TimeRecord
import app.timepicker.TimeUtils
import toolkit.core.ads.listener.AdListener
import toolkit.core.ads.base.AdPresenter
import toolkit.core.ads.base.BaseAdActivity
import toolkit.core.ads.loader.AdLoader
import lib.kit.ui.listener.SafeClickListener
import toolkit.core.common.toolbar.ToolbarHelper
import kit.android.core.toolbar.ToolbarBuilder
import lib.kit.validation.input.InputChecker

class AddEntryActivity : BaseAdActivity() {

    /**
     * The four DateRowViews share one row layout, and setupViews hides parts of each row to suit
     * the mode.
     */
    private lateinit var dateRow : DateRowViews
    private lateinit var startRow : DateRowViews
    private lateinit var endRow : DateRowViews
    private lateinit var infoRow : DateRowViews
    private lateinit var notesRow : NoteViewHolder
    private lateinit var addButton : Button
    private lateinit var clearButton : Button

    /**
     * Built in setupViews, and shares the same timeUtils instance with the rest of the activity.
     */
    private lateinit var timePickers : TimePickerListeners
    private lateinit var dateUtil : DateFormatter
    private lateinit var appData : AppSettings

    private lateinit var toolbar : ToolbarHelper

    private var adHolder : AdPresenter? = null

    private lateinit var progressBar : ProgressBar

    /**
     * Date parts are stored as strings and are empty until the first pick. They rebuild the
     * picker's preselected date each time it reopens.
     */
    private var dateDay = ""
    private var startDay = ""
    private var dateMonth = ""
    private var startMonth = ""
    private var dateYear = ""
    private var startYear = ""

    // true: a new entry is added; false: a date range is picked for viewing
    private var addMode = false

    private val timeUtils = TimeUtils()

    /**
     * Only add mode inserts this record. It gets name and timestamp from the date pick, whatever
     * the time listeners set, and description from the note.
     */
    private val entry = TimeRecord()

    /**
     * readIntent must run before setupToolbar and setupViews, because both read addMode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_add_entry)
        appData = AppSettings.getInstance(this)
        val app = application as App
        dateUtil = app.getDateUtil()

        readIntent()

        setupToolbar()
        setupViews()
    }

    /**
     * Releases the ad view before the base class tears down.
     */
    override fun onDestroy() {
        adHolder?.adView?.destroy()
        super.onDestroy()
    }

    private fun readIntent() {
        // Cancelled is the default result, so a back press or an early finish reports no
        // selection. Only the view-mode button replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
        val bundle = intent.extras
        if (bundle != null) {
            // This is read before setupToolbar() and setupViews() because both branch on
            // addMode; a missing "Data" key reads as false.
            addMode = bundle.getBoolean("Data")
        } else {
            // finish() only schedules the close; onCreate still runs the setup below with
            // addMode left false.
            finish()
        }
    }

    private fun setupViews() {
        // Passes this ad slot's refresh interval and limit from settings to the base class.
        initAds(appData.adAddEntryM1.refreshInterval(), appData.adAddEntryM1.refreshLimit())

        timePickers = TimePickerListeners(this, timeUtils)

        dateRow = DateRowViews(findViewById(R.id.x_date), viewTools, false)

        startRow = DateRowViews(findViewById(R.id.x_start), viewTools, false)

        endRow = DateRowViews(findViewById(R.id.x_end), viewTools, false)

        infoRow = DateRowViews(findViewById(R.id.x_info), viewTools, false)

        notesRow = NoteViewHolder(findViewById(R.id.x_notes), viewTools)

        addButton = findViewById(R.id.x_add)

        clearButton = findViewById(R.id.x_clear)

        dateRow.leftText.setText(R.string.s_select_date)

        dateRow.icon.setImageResource(R.mipmap.i_calendar)

        dateRow.container.setOnClickListener(object : SafeClickListener {

            override fun onSafeClick(v: View?) {
                // The last argument rebuilds the preselected date from the previous pick, using
                // the same adjustMonth and dd-MM-yyyy parse as the callback.
                DatePickerFragment().showPicker(supportFragmentManager,"Today",
                        R.style.AppTheme_App_DatePicker, object : OnDateSelectedListener{
                    override fun onDateSelected(day: Int, month: Int, year: Int) {
                        dateDay = day.toString()
                        dateMonth = month.toString()
                        dateYear = year.toString()
                        // The name and the timestamp both come from this one adjusted text, which
                        // is parsed with the dd-MM-yyyy pattern.
                        val dateText = dateUtil.adjustMonth(dateDay,dateMonth,dateYear,true)
                        dateRow.inputFirst.setText(dateDay)
                        dateRow.inputSecond.setText(dateMonth)
                        dateRow.inputThird.setText(dateYear)
                        entry.name = dateText
                        val date = dateUtil.parseDate(dateText, "dd-MM-yyyy",false)
                        // If parsing returns null, the timestamp keeps whatever value it had
                        // before.
                        if (date != null) {
                            entry.timestamp = date.timeInMillis
                        }
                    }
                },dateUtil.parseDate(dateUtil.adjustMonth(dateDay,dateMonth,dateYear,true),"dd-MM-yyyy",false))
            }
        })

        // In add mode the start row turns into a single-field time row: the first sub-row, both
        // time views and the second and third inputs are hidden.
        if (addMode) {

            startRow.leftText.setText(R.string.s_select_start_time)

            startRow.rowFirst.visibility = View.GONE

            startRow.timeFirst.visibility = View.GONE
            startRow.timeSecond.visibility = View.GONE

            startRow.inputSecond.visibility = View.GONE
            startRow.inputThird.visibility = View.GONE

            startRow.updateHint()

            viewTools.setMargin(startRow.icon, viewTools.getDimen(this, R.dimen.dimen_13_dp))

            // The start and end listeners get the same three inputs and the same entry. They
            // differ only in the final boolean, which is true here and false for the end row.
            startRow.container.setOnClickListener(timePickers.createClickListener(startRow.inputFirst,
                    endRow.inputFirst, infoRow.inputFirst, entry,true))

        } else {

            startRow.leftText.setText(R.string.s_select_date)

            startRow.icon.setImageResource(R.mipmap.i_calendar)

            startRow.container.setOnClickListener(object : SafeClickListener {
                override fun onSafeClick(v: View?) {
                    DatePickerFragment().showPicker(supportFragmentManager,"Today",
                            R.style.AppTheme_App_DatePicker, object : OnDateSelectedListener{
                        override fun onDateSelected(day: Int, month: Int, year: Int) {
                            startDay = day.toString()
                            startMonth = month.toString()
                            startYear = year.toString()
                            val startText = dateUtil.adjustMonth(startDay,startMonth,startYear,true)
                            startRow.inputFirst.setText(startDay)
                            startRow.inputSecond.setText(startMonth)
                            startRow.inputThird.setText(startYear)
                            // View mode never inserts the entry, so this branch sets only the name
                            // and leaves the timestamp alone.
                            entry.name = startText
                        }
                    },dateUtil.parseDate(dateUtil.adjustMonth(startDay,startMonth,startYear,true),"dd-MM-yyyy",false))
                }
            })

            // Notes are hidden in view mode because the add button ignores them there.
            notesRow.root.visibility = View.GONE
        }

        // The end row is set up in both modes but hidden in view mode further down.
        endRow.leftText.setText(R.string.s_select_end_time)

        endRow.rowFirst.visibility = View.GONE

        endRow.timeFirst.visibility = View.GONE
        endRow.timeSecond.visibility = View.GONE

        endRow.inputSecond.visibility = View.GONE
        endRow.inputThird.visibility = View.GONE

        endRow.updateHint()

        viewTools.setMargin(endRow.icon, viewTools.getDimen(this, R.dimen.dimen_13_dp))

        endRow.container.setOnClickListener(
                timePickers.createClickListener(startRow.inputFirst, endRow.inputFirst, infoRow.inputFirst, entry, false))

        infoRow.leftText.setText(R.string.s_difference)

        infoRow.rowFirst.visibility = View.GONE

        infoRow.timeFirst.visibility = View.GONE
        infoRow.timeSecond.visibility = View.GONE

        infoRow.inputSecond.visibility = View.GONE
        infoRow.inputThird.visibility = View.GONE

        // "-" stands in until the difference input gets text.
        infoRow.inputFirst.hint = "-"

        infoRow.icon.visibility = View.GONE

        addButton.setOnClickListener(object : SafeClickListener {

            override fun onSafeClick(v: View?) {
                // An invalid form returns early, after validateInput has already shown a toast
                // naming the first empty field.
                if (!validateInput())
                    return

                if (addMode) {
                    entry.description = notesRow.contentEdit.text.toString().trim()
                    // The code treats an id of -1 from insertEntry as failure. finish() runs
                    // either way, and the result stays RESULT_CANCELED.
                    val id = TimeCalcDao(this@AddEntryActivity).insertEntry(entry)
                    if (id == -1.toLong()){
                        Toast.makeText(this@AddEntryActivity, R.string.s_this_date_already_exists_or_something_went_wrong,
                                Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@AddEntryActivity, R.string.s_successfully_added,
                                Toast.LENGTH_SHORT).show()
                        // The written-to-local flag is set only after a successful insert.
                        appData.setWrittenToLocal(true)
                    }
                    finish()
                } else {
                    val intent = Intent()
                    val bundle = Bundle()

                    // View mode reads the visible inputs, not the stored date fields. The start
                    // date goes under key "1" and the end date under key "2".
                    val dateValue = dateUtil.adjustMonth(dateRow.inputFirst.text.toString(),
                            dateRow.inputSecond.text.toString(),
                            dateRow.inputThird.text.toString(),true)

                    bundle.putString("1", dateValue)

                    val startValue = dateUtil.adjustMonth(startRow.inputFirst.text.toString(),
                            startRow.inputSecond.text.toString(),
                            startRow.inputThird.text.toString(),true)

                    bundle.putString("2", startValue)
                    intent.putExtras(bundle)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })

        // Clear empties only the row inputs. The stored date strings and the entry keep their
        // values, so the pickers still preselect the earlier dates.
        clearButton.setOnClickListener(object : SafeClickListener {
            override fun onSafeClick(v: View?) {
                infoRow.clearInputs()
                dateRow.clearInputs()
                startRow.clearInputs()
                endRow.clearInputs()
            }
        })

        addButton.setBackgroundResource(R.drawable.d_button_3)

        clearButton.setBackgroundResource(R.drawable.d_button_3)

        clearButton.setText(R.string.s_clear)

        // In view mode only the two date rows stay visible, and the button label changes to match.
        if (addMode) {
            addButton.setText(R.string.s_confirm_entry)
        } else {
            endRow.container.visibility = View.GONE
            infoRow.container.visibility = View.GONE
            addButton.setText(R.string.s_view)
        }
    }

    /**
     * The title depends on addMode, so this must run after readIntent. The toolbar progress bar is
     * tinted white.
     */
    private fun setupToolbar() {
        toolbar = ToolbarHelper(this, true)
        toolbar.setColors(R.color.c_toolbar_background_1, R.style.AppTheme_Toolbar_TitleText_App, R.style.AppTheme_Toolbar_Subtitle_App, R.color.c_toolbar_foreground_1)
        toolbar.setTitle(if (addMode) R.string.s_add_entry else R.string.s_view)
        val toolbarProgress = ToolbarBuilder(viewTools)
        progressBar = toolbarProgress.buildProgress(this, toolbar)
        viewTools.setTint(progressBar, R.color.c_white_1)
    }

    /**
     * Checks each row's first input in order and stops at the first empty one with a toast. Only
     * inputFirst is checked because a date pick fills all three inputs together. In view mode,
     * dateRow holds the start date and startRow the end date, which matches the messages.
     */
    private fun validateInput(): Boolean {
        val inputChecker = InputChecker()

        if (addMode) {
            if (inputChecker.isEmptyInput(dateRow.inputFirst)) {
                Toast.makeText(this, R.string.s_please_select_date, Toast.LENGTH_SHORT).show()
                return false
            }
            if (inputChecker.isEmptyInput(startRow.inputFirst)) {
                Toast.makeText(this, R.string.s_please_select_start_time, Toast.LENGTH_SHORT).show()
                return false
            }
            if (inputChecker.isEmptyInput(endRow.inputFirst)) {
                Toast.makeText(this, R.string.s_please_select_end_date, Toast.LENGTH_SHORT).show()
                return false
            }
        } else {
            if (inputChecker.isEmptyInput(dateRow.inputFirst)) {
                Toast.makeText(this, R.string.s_please_select_start_date, Toast.LENGTH_SHORT).show()
                return false
            }
            if (inputChecker.isEmptyInput(startRow.inputFirst)) {
                Toast.makeText(this, R.string.s_please_select_end_date, Toast.LENGTH_SHORT).show()
                return false
            }
        }
        return true
    }

    /**
     * All menu items, including home, go to the toolbar helper.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return toolbar.handleMenuItem(item)
    }

    override fun initBannerAd() {
        adHolder = AdPresenter(findViewById(R.id.x_ad_body_1), viewTools)
        // adHolder is created here; loadBannerAd() and its !! rely on this having run first.
        adHolder!!.setup(view = false, expand = false)
    }

    override fun loadBannerAd() {
        // When the slot is disabled, the holder is still made visible and no ad is requested.
        if (appData.adAddEntryM1.isEnabled()){
            adHolder!!.setAd(AdLoader.load(appData.adAddEntryM1.getUnitId(),
                    getString(R.string.s_ad_qa_or_prod),
                    this,
                    AdSize.RECTANGLE_HEIGHT_250,
                    object : AdListener {
                        override fun onLoaded() {

                        }

                        // The container becomes visible only once an ad is actually shown.
                        override fun onShown() {
                            adHolder?.setVisible(true)
                        }

                        // Both the error and failure callbacks mark the slot as failed in
                        // settings.
                        override fun onError(code: String, message: String) {
                            appData.adAddEntryM1.markAdFailed()
                        }

                        override fun onFailure() {
                            appData.adAddEntryM1.markAdFailed()
                        }
                    },
                    adHolder!!.container(),
                    if (addMode) "AddEntry" else "SelectEntry", "AddEntry_M_1"))
        } else {
            adHolder?.setVisible(true)
        }
    }

    override fun destroyBannerAd() {
        adHolder?.destroy()
    }

    /**
     * This screen uses no interstitials, so these hooks are empty and the create methods return
     * null.
     */
    override fun initInterstitialAd() {

    }

    override fun loadInterstitialAd() {

    }

    override fun destroyInterstitialAd() {

    }

    /**
     * A premium change has no effect on this screen.
     */
    override fun onPremiumChanged(context: Context, visible: Boolean) {

    }

    override fun createInterstitialAd(): InterstitialAd? {
        return null
    }

    override fun createExitInterstitialAd(): InterstitialAd? {
        return null
    }
}
