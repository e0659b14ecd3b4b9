/*
 * Backs a RecyclerView of time entries with an in-memory list that mirrors rows of the entry table
 * through TimeEntryDao. New rows are added to the list and notified before insertEntry returns the
 * key that later update and delete calls match on. Swiping removes a row from the list at once,
 * but the row is deleted from the store only when the undo snackbar is dismissed without undo.
 * Binding wires the start and end views to TimePickerListeners, whose callback writes the edited
 * model back.
 */
package com.team.timecalculator.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import lib.core.common.ui.ViewTools
import app.timepicker.TimeRecord
import app.timepicker.TimeUtils
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.team.timecalculator.R
import com.team.timecalculator.database.TimeEntryDao
import com.team.timecalculator.page.HomeActivity
import com.team.timecalculator.row.AdViewHolder
import com.team.timecalculator.row.AppSettings
import com.team.timecalculator.row.TimePickerListeners

class TimeEntryAdapter(context: HomeActivity, private val parent: RelativeLayout, private val database: TimeEntryDao) : RecyclerView.Adapter<TimeEntryAdapter.EntryViewHolder>(), SwipeCallback.SwipeListener {

    private val activity = context
    private val entries = ArrayList<TimeRecord>()
    private val viewFactory = ViewTools()
    private var inflater: LayoutInflater = viewFactory.getInflater(activity)
    private val calculator = TimeUtils()
    private val clickHelper = TimePickerListeners(activity, calculator)
    private val settings = AppSettings.getInstance(activity)
    /**
     * Hint shown in empty start and end views: the two strings joined by " : ".
     */
    private val hintText = activity.getString(R.string.s_hh) + " : " + activity.getString(R.string.s_mm)

    fun addItem() {
        val model = TimeRecord()
        entries.add(model)
        // Selects the new row when its index is a multiple of ten. With 11 entries the new index
        // is 10, and 10 % 10 == 0, so the row is selected; with 12 entries it is not.
        if (entries.isEmpty() || (entries.size - 1) % 10 == 0) model.setSelected(true)
        notifyItemInserted(entries.size - 1)
        // The row is shown before it is stored; the key the store returns identifies it later.
        model.timestamp = database.insertEntry(model)
        settings.setWrittenToLocal(true)
    }

    fun setItems(list: List<TimeRecord>) {
        entries.clear()
        // Both branches end in a full refresh, so an empty list clears every shown row.
        if (list.isEmpty()) notifyDataSetChanged()
        else {
            entries.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun getDurations(): ArrayList<String> {
        return ArrayList<String>().also { arrayTitles ->
            for (model in entries) {
                // A record with a null time throws NullPointerException, so callers get either
                // every duration in list order or no list at all.
                arrayTitles.add(model.time ?: throw NullPointerException())
            }
        }
    }

    /**
     * Changes only the list and its notifications; the store is not touched here, which lets
     * onSwiped defer the delete.
     */
    fun removeItem(position: Int) {
        entries.removeAt(position)
        notifyItemRemoved(position)
    }

    fun insertItem(item: TimeRecord, position: Int) {
        entries.add(position, item)
        notifyItemInserted(position)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, flags: Int) {
        // Item and index are captured before removal so undo can put the same record back where it
        // was.
        val item = entries[viewHolder.adapterPosition]
        val previousIndex = viewHolder.adapterPosition
        removeItem(viewHolder.adapterPosition)
        // Stays true unless undo is pressed; onDismissed also runs after the undo action closes
        // the bar, and this flag keeps the record from being deleted then.
        var timer = true
        val snackbar = Snackbar.make(parent, R.string.s_deleting, Snackbar.LENGTH_LONG)
        snackbar.setAction(R.string.s_undo, object : View.OnClickListener {
            override fun onClick(view: View) {
                insertItem(item, previousIndex)
                timer = false
            }
        })
        snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.c_green_7))
        snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
                super.onDismissed(transientBottomBar, event)
                // Only a dismissal without undo deletes the stored row, using the key set when it
                // was inserted.
                if (timer) {
                    database.deleteEntry(item)
                    settings.setWrittenToLocal(true)
                    settings.setDeletedEntryNotified(true)
                    Toast.makeText(activity, R.string.s_successfully_deleted, Toast.LENGTH_SHORT).show()
                }
            }
        })
        snackbar.show()
    }

    override fun onBindViewHolder(holder: EntryViewHolder, position: Int) {
        val binding = holder.binding
        val model = entries[position]

        binding.titleText.hint = hintText
        binding.subtitleText.hint = hintText
        binding.detailText.hint = "-"

        binding.titleText.text = model.startTime
        binding.subtitleText.text = model.endTime
        binding.detailText.text = model.time

        // Runs after a time is picked: saves this same model instance, matched by its timestamp
        // key, and marks local data as written.
        val timeCallback = {
            database.updateEntry(model)
            settings.setWrittenToLocal(true)
        }
        // The title listener gets true and the subtitle listener gets false; both share the detail
        // view and the save callback.
        binding.titleText.setOnClickListener(clickHelper.createClickListener(binding.titleText, binding.subtitleText, binding.detailText, model, true, timeCallback))
        binding.subtitleText.setOnClickListener(clickHelper.createClickListener(binding.subtitleText, binding.subtitleText, binding.detailText, model, false, timeCallback))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder {
        val binding = AdViewHolder(viewFactory.inflate(inflater, R.layout.l_item_1, parent), viewFactory)
        return EntryViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return entries.size
    }

    inner class EntryViewHolder(item: AdViewHolder) : RecyclerView.ViewHolder(item.root) {
        val binding = item
    }

    /**
     * Ids are just positions, so a row's id changes when rows above it are removed or inserted.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
