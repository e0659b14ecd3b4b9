package com.team.timecalculator.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.google.android.gms.common.SignInButton
import com.team.timecalculator.R
import shared.core.common.dialog.ConfirmDialog
import shared.core.common.listener.ActionCallback
import lib.core.common.ui.ViewTools

/**
 * Custom dialog builders that display confirm / action dialogs with white
 * button text and a shared box background.
 * Dialogs:
 *   - showLoginDialog — sign-in dialog with a Google sign-in button
 *   - showDeleteDialog — delete-all confirm
 *   - showSyncDialog — blocking sync-in-progress indicator
 */
class Dialogs {

    /**
     * Each builder creates the dialog, shows it at once, then restyles it with the shared box
     * background, white button text and the d_button_3 background.
     */
    companion object DialogFactory {

        /**
         * Shows a login dialog with the "login required" message and a Google sign-in button.
         * The progress indicator and both dialog buttons are hidden, so the sign-in button is
         * the only action offered.
         *
         * @param activity the host activity hosting the dialog
         * @param tools ui helper for styling
         * @param onLoginClick invoked when the sign-in button is clicked, before the dialog is dismissed
         */
        fun showLoginDialog(activity: Activity, tools: ViewTools, onLoginClick: ActionCallback) {
            // onLoginClick is passed as the positive action, but the positive button is hidden
            // below, so the sign-in button's listener is the path shown here that calls it.
            val dialog = ConfirmDialog(
                activity, onLoginClick, null, R.string.s_login_message,
                R.string.s_cancel, R.string.s_sign_in, tools
            )
            // Every view lookup and restyle below follows this call; keep them after show() when
            // reordering.
            dialog.show()

            dialog.getRootLayout().setBackgroundResource(R.drawable.d_box_1)
            tools.setTextColor(dialog.getNegativeButton(), R.color.c_white_1)
            tools.setTextColor(dialog.getPositiveButton(), R.color.c_white_1)
            tools.setBackground(dialog.getPositiveButton(), R.drawable.d_button_3)
            tools.setBackground(dialog.getNegativeButton(), R.drawable.d_button_3)

            // The progress layout is added but set to GONE, so it takes no space in this dialog.
            val progressLayout = tools.inflate(activity, R.layout.l_control_progress, dialog.getContentLayout())
            dialog.getContentLayout().addView(progressLayout)
            tools.setGravity(progressLayout, Gravity.CENTER)

            progressLayout.visibility = View.GONE
            // With both buttons gone the dialog offers no cancel or confirm action. Unlike the
            // other two dialogs, setClosable(false) is not called here.
            dialog.getNegativeButton().visibility = View.GONE
            dialog.getPositiveButton().visibility = View.GONE

            val signInButton = SignInButton(activity)
            dialog.getContentLayout().addView(signInButton)
            tools.setLayoutSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, signInButton)
            tools.setMargin(signInButton, tools.getDimen(activity, R.dimen.dimen_20_dp))
            // The message view is sized from dimen_80_dp with wrap content; the delete and sync
            // dialogs use dimen_140_dp and dimen_60_dp for the same view.
            tools.setLayoutSize(tools.getDimen(activity, R.dimen.dimen_80_dp), LinearLayout.LayoutParams.WRAP_CONTENT, dialog.getMessageView())

            // The callback runs before dismiss(), so it runs while the dialog is still showing.
            signInButton.setOnClickListener {
                onLoginClick.onAction()
                dialog.dismiss()
            }
        }

        /**
         * Shows the "delete all entries" confirm dialog.
         *
         * Displays cancel/delete with a message explaining that confirming deletes all local and
         * online backup entries. When the user confirms, the progress indicator becomes visible
         * and [onDelete] is invoked.
         *
         * @param activity the host activity
         * @param tools ui helper
         * @param onDelete invoked when the user confirms deletion
         * @param onDismissListener invoked when the dialog is dismissed
         * @return the configured [ConfirmDialog]
         */
        fun showDeleteDialog(
            activity: Activity,
            tools: ViewTools,
            onDelete: ActionCallback,
            onDismissListener: DialogInterface.OnDismissListener
        ): ConfirmDialog {
            val dialog = ConfirmDialog(
                activity, null, null, R.string.s_clicking_yes_will_delete_all_your_time_entires_from_local_as_well_as_online_backup,
                R.string.s_cancel, R.string.s_delete, tools
            )
            // Confirming does not dismiss this dialog. The caller keeps the returned reference and
            // dismisses it when deletion ends, which also fires onDismissListener.
            dialog.setClosable(false)
            dialog.show()

            dialog.getRootLayout().setBackgroundResource(R.drawable.d_box_1)
            tools.setTextColor(dialog.getNegativeButton(), R.color.c_white_1)
            tools.setTextColor(dialog.getPositiveButton(), R.color.c_white_1)
            tools.setBackground(dialog.getPositiveButton(), R.drawable.d_button_3)
            tools.setBackground(dialog.getNegativeButton(), R.drawable.d_button_3)
            // The message is set again from the same string resource that was passed to the
            // constructor.
            tools.setText(dialog.getMessageView(), dialog.getMessageView().context.getString(R.string.s_clicking_yes_will_delete_all_your_time_entires_from_local_as_well_as_online_backup))

            val progressLayout = tools.inflate(activity, R.layout.l_control_progress, dialog.getContentLayout())
            dialog.getContentLayout().addView(progressLayout)
            // INVISIBLE rather than GONE keeps the indicator's space, so showing it on confirm
            // does not resize the dialog.
            progressLayout.visibility = View.INVISIBLE
            tools.setGravity(progressLayout, Gravity.CENTER)
            tools.setLayoutSize(tools.getDimen(activity, R.dimen.dimen_140_dp), LinearLayout.LayoutParams.WRAP_CONTENT, dialog.getMessageView())

            // This replaces the positive button's click listener. The progress indicator is made
            // visible before onDelete runs.
            dialog.getPositiveButton().setOnClickListener {
                progressLayout.visibility = View.VISIBLE
                onDelete.onAction()
            }

            dialog.setOnDismissListener(onDismissListener)

            return dialog
        }

        /**
         * Shows a "sync in progress" dialog that looks like the login dialog but with both
         * buttons hidden and a progress indicator at the center. Returned so the caller
         * can dismiss it once background sync completes.
         *
         * @param activity host activity
         * @param tools ui helper
         * @return the configured [ConfirmDialog]
         */
        fun showSyncDialog(activity: Activity, tools: ViewTools): ConfirmDialog {
            // The positive callback is a no-op because both buttons are hidden below.
            val dialog = ConfirmDialog(
                activity, object : ActionCallback {
                    override fun onAction() {}
                }, null, R.string.s_backup_sync_in_progress,
                R.string.s_cancel, R.string.s_sign_in, tools
            )
            // The dialog has no buttons and is not closable, so the caller must keep the returned
            // dialog and dismiss it when the sync finishes.
            dialog.setClosable(false)
            dialog.show()

            dialog.getRootLayout().setBackgroundResource(R.drawable.d_box_1)
            tools.setTextColor(dialog.getNegativeButton(), R.color.c_white_1)
            tools.setTextColor(dialog.getPositiveButton(), R.color.c_white_1)
            tools.setBackground(dialog.getPositiveButton(), R.drawable.d_button_3)
            tools.setBackground(dialog.getNegativeButton(), R.drawable.d_button_3)

            val progressLayout = tools.inflate(activity, R.layout.l_control_progress, dialog.getContentLayout())
            dialog.getContentLayout().addView(progressLayout)
            // Unlike the login dialog, the progress indicator stays visible here.
            tools.setGravity(progressLayout, Gravity.CENTER)

            dialog.getNegativeButton().visibility = View.GONE
            dialog.getPositiveButton().visibility = View.GONE
            tools.setLayoutSize(tools.getDimen(activity, R.dimen.dimen_60_dp), LinearLayout.LayoutParams.WRAP_CONTENT, dialog.getMessageView())

            return dialog
        }
    }
}
