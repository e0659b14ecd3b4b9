/*
 * Adapter for editable TimeRecord rows. Start and end fields open pickers built by
 * TimePickerListeners, the notes field opens a dialog with an edit box, and the image button asks
 * before saving the record through TimeCalcDao. As the SwipeListener, it removes a swiped row from
 * the list at once and asks for confirmation. One callback deletes the record from the database,
 * and the other puts it back at its old index. Each database write also sets AppSettings flags,
 * and a save additionally reports the settings' entry state to EntryActivity.onEntryUpdated.
 */
package com.team.timecalculator.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.team.timecalculator.R
import com.team.timecalculator.database.TimeCalcDao
import com.team.timecalculator.page.EntryActivity
import com.team.timecalculator.row.AppSettings
import com.team.timecalculator.row.TimePickerListeners
import com.team.timecalculator.row.NoteViewHolder
import com.team.timecalculator.row.RowViewHolder
import shared.core.common.listener.ActionCallback
import shared.core.common.dialog.ConfirmDialog
import lib.core.common.ui.ViewTools
import app.timepicker.TimeRecord
import app.timepicker.TimeUtils

class EntryAdapter(private val activity: EntryActivity, private val db: TimeCalcDao) : RecyclerView.Adapter<EntryAdapter.EntryViewHolder>(),
    SwipeCallback.SwipeListener{
    /**
     * This is the in-memory list behind every row. The remove, insert and clear methods keep it
     * and the notifications in step.
     */
    private val items = ArrayList<TimeRecord>()
    private val viewUtil = ViewTools()
    private val inflater: LayoutInflater = viewUtil.getInflater(activity)!!
    private val timeUtils = TimeUtils()
    private val clickHandler = TimePickerListeners(activity,timeUtils)
    private val settings: AppSettings = AppSettings.getInstance(activity)

    fun addItems(list: List<TimeRecord>) {
        items.addAll(list!!)
        // Flag every tenth entry of those just added
        val y = (list as List<TimeRecord>).size
        // The index is relative to the batch. With 3 existing items and 25 added, y is 25, x takes
        // the values 0, 10 and 20, and items 3, 13 and 23 are flagged.
        for(x in 0 until y){
            if(x%10==0)
                items[items.size - y + x].setSelected(true)
        }
        // The inserted range starts at the old size. In the example above that is 28 - 25 = 3,
        // with a count of 25.
        notifyItemRangeInserted(items.size - y, y)
    }

    fun clearItems(){
        // The count is taken before clearing because the removal notice needs it; after clear()
        // the size is 0.
        val x = items.size
        items.clear()
        notifyItemRangeRemoved(0,x)
    }

    /**
     * Returns one time string per item, in list order. A record whose time is null throws
     * NullPointerException.
     */
    fun getDurations():ArrayList<String>{
        val res = ArrayList<String>()
        for(item in items)
            res.add(item.time!!)
        return res
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: EntryViewHolder, index: Int) {
        val entryView: RowViewHolder = holder.getEntryView()
        val item: TimeRecord = items[index]
        // Hints and texts are set on every bind because holders are recycled across records.
        entryView.firstText.setHint(R.string.s_date)
        entryView.secondText.setHint(R.string.s_start_time)
        entryView.thirdText.setHint(R.string.s_end_time)
        entryView.fourthText.setHint("-")

        entryView.firstText.setText(item.name)
        entryView.secondText.setText(item.startTime)
        entryView.thirdText.setText(item.endTime)
        entryView.fourthText.setText(item.time)

        entryView.notesView.setText(item.description)
        entryView.notesView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The variable is declared before the dialog so the OK callback can read it. It is
                // assigned only once the content view has been inflated below, which is why
                // onAction checks for null.
                var binding: NoteViewHolder? = null
                val dialog = ConfirmDialog(activity!!, object : ActionCallback {
                    override fun onAction() {
                        if(binding!=null && binding!!.contentEdit!=null) {
                            // This updates the record only in memory. The database sees the new
                            // description only when the save confirmation calls updateEntry.
                            item.description = binding!!.contentEdit!!.text.toString().trim()
                            entryView.notesView.setText(item.description)
                        }
                    }
                }, null, R.string.s_notes_optional, R.string.s_cancel, R.string.s_ok, viewUtil)
                dialog.show()
                dialog.getRootLayout()!!.setBackgroundResource(R.drawable.d_box_1 as Int)
                dialog.getMessageView()!!.visibility = View.GONE
                viewUtil.setTextColor(
                    dialog.getNegativeButton(), R.color.c_white_1 as Int
                )
                viewUtil.setTextColor(
                    dialog.getPositiveButton(), R.color.c_white_1 as Int
                )
                viewUtil.setBackground(
                    dialog.getPositiveButton(), R.drawable.d_button_3 as Int
                )
                viewUtil.setBackground(
                    dialog.getNegativeButton(), R.drawable.d_button_3 as Int
                )
                val contentView: View = viewUtil.inflate(activity, R.layout.l_item_3, dialog.getContentLayout() as ViewGroup)
                binding = NoteViewHolder(contentView as LinearLayout, viewUtil)
                dialog.getContentLayout().addView(binding!!.root as View)
                // The edit box is pre-filled with the current description, or with an empty string
                // when it is null.
                binding!!.contentEdit!!.setText(item.description?:"")
                viewUtil.setLayoutSize(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, binding!!.root!!
                )
            }
        })

        // Both listeners come from the same factory. They differ in the field passed first and in
        // the final flag, which is true for the start-time field and false for the end-time field.
        entryView.secondText.setOnClickListener(clickHandler.createClickListener(entryView.secondText,entryView.thirdText
            ,entryView.fourthText, item!!,true))
        entryView.thirdText.setOnClickListener(clickHandler.createClickListener(entryView.thirdText,entryView.thirdText
            ,entryView.fourthText, item!!,false))

        entryView.image.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val dialog = ConfirmDialog(
                    activity, object : ActionCallback {
                        override fun onAction() {
                            // The steps run in this order: database write, written-to-local flag,
                            // toast, then the activity callback with the entry state read from
                            // settings.
                            db.updateEntry(item)
                            settings.setWrittenToLocal(true)
                            Toast.makeText(activity, R.string.s_successfully_updated, Toast.LENGTH_SHORT).show()
                            activity.onEntryUpdated(settings.getEntryState())
                        }
                    }, null, R.string.s_are_you_sure_you_want_to_update_this_entry,
                    R.string.s_no, R.string.s_yes, viewUtil
                )
                dialog.show()
                dialog.getRootLayout()!!.setBackgroundResource(R.drawable.d_box_1 as Int)
                viewUtil.setTextColor(
                    dialog.getNegativeButton(), R.color.c_white_1 as Int
                )
                viewUtil.setTextColor(
                    dialog.getPositiveButton(), R.color.c_white_1 as Int
                )
                viewUtil.setBackground(
                    dialog.getPositiveButton(), R.drawable.d_button_3 as Int
                )
                viewUtil.setBackground(
                    dialog.getNegativeButton(), R.drawable.d_button_3 as Int
                )

                // The view is inflated without a parent and then added at index 0, so the icon
                // sits before the dialog's other content.
                val imageView: View = viewUtil.inflate(
                    activity, R.layout.l_control_imageview, null as ViewGroup?
                )
                dialog.getContentLayout().addView(imageView!!, 0 as Int)

                (imageView as ImageView).setImageResource(R.mipmap.i_save as Int)
                // The icon is sized to the 40dp dimension in both width and height.
                viewUtil.setLayoutSize(
                    viewUtil.getDimen(activity, R.dimen.dimen_40_dp as Int),
                    viewUtil.getDimen(activity!!, R.dimen.dimen_40_dp as Int),
                    imageView as View
                )
                viewUtil.setImageTint(
                    imageView, R.color.c_image_tint_1 as Int
                )
            }
        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder {
        val itemView: View = viewUtil.inflate(
            inflater!!, R.layout.l_item_2, parent as ViewGroup
        )!!
        // Each row wraps a RowViewHolder, whose rootFrame becomes the item view and whose
        // foreLayout is what SwipeCallback moves.
        return EntryViewHolder(RowViewHolder(itemView, viewUtil)!!)
    }

    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * insertItem puts the item back at a given index. onSwiped uses it with the row's old position
     * to restore the row.
     */
    fun insertItem(item: TimeRecord, position: Int) {
        items.add(position, item)
        notifyItemInserted(position)
    }

    /**
     * The position argument is not used; the index is read from the holder instead. The item and
     * the index are captured before removeItem shifts later rows. For example, after swiping row 2
     * of 5, rows 3 and 4 become 2 and 3, and restoring reinserts the item at 2.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        val item = items[viewHolder!!.getAdapterPosition()]
        val positionToRemove = viewHolder!!.getAdapterPosition()
        removeItem(viewHolder.getAdapterPosition())
        // The first callback makes the removal permanent in the database and sets both settings
        // flags. The second only undoes the on-screen removal and leaves the database untouched.
        val binding = ConfirmDialog(activity, object : ActionCallback {
            override fun onAction() {
                db.deleteEntry(item)
                settings.setWrittenToLocal(true)
                settings.setDeletedEntryNotified(true)
            }
        }, object : ActionCallback {
            override fun onAction() {
                insertItem(item, positionToRemove)
            }
        }, R.string.s_are_you_sure_you_want_to_delete_this_entry, R.string.s_no, R.string.s_yes, viewUtil)
        binding.show()
        (binding.getRootLayout()!!).setBackgroundResource(R.drawable.d_box_1 as Int)
        viewUtil.setTextColor(binding.getNegativeButton(), R.color.c_white_1 as Int)
        viewUtil.setTextColor(binding.getPositiveButton(), R.color.c_white_1 as Int)
        viewUtil.setBackground(binding.getPositiveButton(), R.drawable.d_button_3 as Int)
        viewUtil.setBackground(binding.getNegativeButton(), R.drawable.d_button_3 as Int)

        val imageView: View =
            viewUtil.inflate(activity, R.layout.l_control_imageview, null as ViewGroup?)
        binding.getContentLayout().addView(imageView, 0 as Int)

        (imageView as ImageView).setImageResource(R.mipmap.i_delete as Int)
        viewUtil.setLayoutSize(
            viewUtil.getDimen(activity, R.dimen.dimen_40_dp as Int),
            viewUtil.getDimen(activity, R.dimen.dimen_40_dp as Int), imageView as View
        )
        viewUtil.setImageTint(imageView, R.color.c_image_tint_1 as Int)
        binding.setClosable(false)
    }

    inner class EntryViewHolder : RecyclerView.ViewHolder {
        private val entryView: RowViewHolder

        fun getEntryView(): RowViewHolder {
            return entryView!!
        }

        /**
         * The RecyclerView item view is the RowViewHolder's rootFrame.
         */
        constructor(entryView: RowViewHolder) : super(entryView!!.rootFrame) {
            this.entryView = entryView
        }
    }

}
