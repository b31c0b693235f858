/*
 * Shows a modal loading dialog that cannot be dismissed by the back button or an outside touch,
 * optionally setting its message from a string resource before showing.
 */
package org.bridato.gyfc.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import org.bridato.gyfc.R

class LoadingDialog(context: Context): Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {

    private var mContentView: View = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)
    /**
     * The lookup runs on first access, after the content view above is already inflated.
     */
    private val mMsg by lazy { mContentView.findViewById<TextView>(R.id.loading_msg) }

    init {
        setContentView(mContentView)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    // -1 means keep the current message text
    fun showWithText(msg: Int) {
        if (msg != -1)
            // setText with an Int treats msg as a string resource id.
            mMsg.setText(msg)
        show()
    }

}
