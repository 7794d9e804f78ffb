/*
 * Stubs the three TextWatcher callbacks with empty bodies, so a subclass overrides only the text
 * events it needs.
 */
package a.tlib.utils.abs

import android.text.Editable
import android.text.TextWatcher

abstract class TTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable) {}
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

}
