/*
 * Stand-in for the maker's in-house library: a dialog with a message, a content area and a
 * negative and a positive button; each button runs its callback, then closes the dialog.
 */
package shared.core.common.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import lib.core.common.ui.ViewTools
import shared.core.common.listener.ActionCallback

class ConfirmDialog(
    activity: Activity,
    onPositive: ActionCallback?,
    onNegative: ActionCallback?,
    messageRes: Int,
    negativeTextRes: Int,
    positiveTextRes: Int,
    tools: ViewTools
) : Dialog(activity) {

    private val rootLayout = LinearLayout(activity)
    private val messageView = TextView(activity)
    private val contentLayout = LinearLayout(activity)
    private val negativeButton = Button(activity)
    private val positiveButton = Button(activity)

    init {
        rootLayout.orientation = LinearLayout.VERTICAL
        contentLayout.orientation = LinearLayout.VERTICAL
        messageView.setText(messageRes)
        tools.setGravity(messageView, Gravity.CENTER)
        negativeButton.setText(negativeTextRes)
        positiveButton.setText(positiveTextRes)
        negativeButton.setOnClickListener {
            onNegative?.onAction()
            dismiss()
        }
        positiveButton.setOnClickListener {
            onPositive?.onAction()
            dismiss()
        }
        val buttons = LinearLayout(activity)
        buttons.gravity = Gravity.END
        buttons.addView(negativeButton)
        buttons.addView(positiveButton)
        rootLayout.addView(messageView)
        rootLayout.addView(contentLayout)
        rootLayout.addView(buttons)
        setContentView(rootLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun getRootLayout(): View = rootLayout

    fun getMessageView(): TextView = messageView

    fun getContentLayout(): LinearLayout = contentLayout

    fun getNegativeButton(): Button = negativeButton

    fun getPositiveButton(): Button = positiveButton

    /** A dialog that isn't closable stays until a button or its owner closes it. */
    fun setClosable(closable: Boolean) {
        setCancelable(closable)
        setCanceledOnTouchOutside(closable)
    }
}
