/*
 * Validates form fields registered by view id. addValidator maps an id to a Validator, and
 * validate looks each id up in a fragment's or activity's view tree, checking only enabled,
 * visible TextViews. Each failing field gets its error set and each passing field has its error
 * cleared. Every field is checked, so all errors show at once, and the result is false if any
 * field fails.
 */
package com.tornerex.validator

import android.app.Activity
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment

class FormValidator {
    /**
     * Keyed by view id, so adding a second validator for the same id replaces the first.
     */
    private val validators: SparseArray<Validator> = SparseArray()

    @Synchronized
    fun validate(fragment: Fragment): Boolean {
        return validateViews(fragment.view)
    }

    @Synchronized
    fun validate(activity: Activity): Boolean {
        return validateViews(activity.findViewById(android.R.id.content))
    }

    @Synchronized
    private fun validateViews(view: View?): Boolean {
        var isValid = true
        val validatorsSize = validators.size()
        for (i in 0 until validatorsSize) {
            val viewId = validators.keyAt(i)
            // Ids that are not found, views that are not TextViews, and a null root are all
            // skipped and count as valid.
            val currentView = view?.findViewById<View>(viewId)
            if (currentView is TextView) {
                if (currentView.isEnabled && currentView.visibility == View.VISIBLE) {
                    if (!validateField(currentView, viewId)) {
                        isValid = false
                    }
                }
            }
        }
        return isValid
    }

    private fun validateField(textView: TextView, viewId: Int): Boolean {
        val validator = validators.get(viewId)
        val fieldValue = textView.text.toString()

        // Empty optional fields pass without running the validator, while empty required fields
        // show the hint as their error.
        if (TextUtils.isEmpty(fieldValue)) {
            if (validator.isRequired()) {
                textView.error = validator.getHint()
                return false
            }
        } else {
            if (!validator.isValid(fieldValue)) {
                textView.error = validator.getErrorMessage(fieldValue)
                return false
            }
        }

        textView.error = null
        return true
    }

    @Synchronized
    fun addValidator(viewId: Int, validator: Validator) {
        validators.put(viewId, validator)
    }
}
