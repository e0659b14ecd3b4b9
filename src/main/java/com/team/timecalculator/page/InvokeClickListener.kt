/*
 * Adapts a Kotlin lambda into a View.OnClickListener, passing the clicked view through.
 */
package com.team.timecalculator.page

import android.view.View

private class InvokeClickListener(
    private val callback: (View) -> Unit
) : View.OnClickListener {
    override fun onClick(view: View) {
        callback(view)
    }
}
