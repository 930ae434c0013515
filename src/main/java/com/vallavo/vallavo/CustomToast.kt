/*
 * Shows short messages as a centered white-on-red TextView through a platform Toast, switched on
 * or off by one flag shared by every instance. makeText builds the instance and its view; setView
 * and setDuration can replace them before show, which reads the flag when called, not at creation.
 */
package com.vallavo.vallavo

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

class CustomToast private constructor(private val context: Context) {
    private var view: View? = null
    private var duration: Int = 0

    companion object {
        /**
         * Starts false, so show does nothing until setEnabled(true) is called.
         */
        private var showToast = false
        fun setEnabled(enabled: Boolean) {
            showToast = enabled
        }

        fun makeText(context: Context, message: String, duration: Int): CustomToast {
            val customToast = CustomToast(context)
            val textView = TextView(context)
            textView.text = message
            textView.gravity = Gravity.CENTER 
            textView.setBackgroundColor(context.resources.getColor(android.R.color.holo_red_dark))
            textView.setTextColor(context.resources.getColor(android.R.color.white))
            customToast.view = textView
            customToast.duration = duration
            return customToast
        }
    }

    fun setView(view: View) {
        this.view = view
    }

    fun setDuration(duration: Int) {
        this.duration = duration
    }

    fun show() {
        if (showToast) {
            // The empty text is never seen, because the custom view replaces it on the next line.
            val toast = Toast.makeText(context, "", duration)
            toast.view = view
            toast.show()
        }
    }
}
