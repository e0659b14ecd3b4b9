/* Stand-in for the maker's in-house library: form field checks. */
package lib.kit.validation.input

import android.widget.TextView

class InputChecker {

    fun isEmptyInput(view: TextView): Boolean = view.text.toString().trim().isEmpty()
}
