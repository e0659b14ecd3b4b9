/*
 * ItemTouchHelper callback that passes each finished swipe to a SwipeListener together with the
 * holder's adapter position. EntryAdapter implements that listener. The drawing, selection and
 * clear hooks apply only to a row's foreground layout, so only that part follows the finger. That
 * layout is taken from TimeEntryAdapter.EntryViewHolder's binding, or otherwise from
 * EntryAdapter.EntryViewHolder's RowViewHolder. It is then handed to ItemTouchHelper's default UI
 * util. The drag and swipe directions come from whoever constructs it.
 */
package com.team.timecalculator.adapter

import android.graphics.Canvas
import android.widget.LinearLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class SwipeCallback : ItemTouchHelper.SimpleCallback {

    private val listener: SwipeListener

    constructor(dragDirs: Int, swipeDirs: Int, listener: SwipeListener) : super(dragDirs, swipeDirs) {
        this.listener = listener!!
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The position is read at swipe time, before the listener changes the adapter.
        listener!!.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition())
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Returning true does not move any data, so even when drag directions are enabled the
        // adapter's list is never reordered here.
        return true
    }

    override fun onChildDraw(
        c2: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Only the foreground layout of the row follows the swipe
        val view: LinearLayout
        if (viewHolder is TimeEntryAdapter.EntryViewHolder){
            view =  (viewHolder as TimeEntryAdapter.EntryViewHolder).
                binding.foreground
        } else{
            // Any holder that is not TimeEntryAdapter's is cast to EntryAdapter's; other holder types
            // throw ClassCastException.
            view = (viewHolder as EntryAdapter.EntryViewHolder).getEntryView().foreLayout!!
        }
        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c2, recyclerView, view, dX, dY, actionState, isCurrentlyActive)
    }

    /**
     * ItemTouchHelper passes null when the gesture becomes idle. Nothing is done in that case, and
     * the reset is left to clearView.
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (viewHolder != null) {
            var view: LinearLayout
            if (viewHolder is TimeEntryAdapter.EntryViewHolder){
                view =  (viewHolder as TimeEntryAdapter.EntryViewHolder).
                    binding.foreground
            } else{
                view = (viewHolder as EntryAdapter.EntryViewHolder).getEntryView().foreLayout!!
            }
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(view)
        }
    }

    /**
     * Resets the foreground layout through the default UI util once the interaction ends, so a row
     * that springs back is not left offset.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        val view: LinearLayout
        if (viewHolder is TimeEntryAdapter.EntryViewHolder){
            view =  (viewHolder as TimeEntryAdapter.EntryViewHolder).
                binding.foreground
        } else{
            view = (viewHolder as EntryAdapter.EntryViewHolder).getEntryView().foreLayout!!
        }
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(view)
    }
    interface SwipeListener {
        fun onSwiped(
            viewHolder: RecyclerView.ViewHolder,
            direction: Int,
            position: Int
        )
    }

    /**
     * Uses the same foreground selection as onChildDraw, with the same cast rule for other holder
     * types.
     */
    override fun onChildDrawOver(
        c2: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val view: LinearLayout
        if (viewHolder is TimeEntryAdapter.EntryViewHolder){
            view =  (viewHolder as TimeEntryAdapter.EntryViewHolder).
                binding.foreground
        } else{
            view = (viewHolder as EntryAdapter.EntryViewHolder).getEntryView().foreLayout!!
        }
        ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c2, recyclerView, view, dX, dY, actionState, isCurrentlyActive)
    }

    /**
     * Delegates unchanged to the superclass conversion.
     */
    override fun convertToAbsoluteDirection(flags: Int, layoutDirection: Int): Int {
        return super.convertToAbsoluteDirection(flags, layoutDirection)
    }

}
