/*
 * Configures a centered tips dialog with an optional title and message, a confirm button and,
 * unless singleButton is set, a second button. Button labels come from string resource ids. Each
 * button runs its optional callback before dismissing the dialog.
 */
package org.bridato.gyfc.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import org.bridato.gyfc.R

class CommonTipsDialog(
    context: Context,
    var tips: String? = null,
    private val title: String? = null,
    private val positive: Int = R.string.cancel,
    private val ensure: Int = R.string.sure,
    private val onEnsure: (() -> Unit)? = null,
    private val onPositive: (() -> Unit)? = null,
    private val singleButton: Boolean = false
) : BaseCenterDialog(context) {

    override fun initView(view: View) {
        // A null title or message hides its text view; a non-null one is shown, even if it is
        // empty.
        title?.let {
            view.findViewById<TextView>(R.id.tv_dialog_title).text = it
            view.findViewById<TextView>(R.id.tv_dialog_title).visibility = View.VISIBLE
        } ?: run {
            view.findViewById<TextView>(R.id.tv_dialog_title).visibility = View.GONE
        }
        tips?.let {
            view.findViewById<TextView>(R.id.tv_tips).text = it
            view.findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
        } ?: run {
            view.findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
        }

        // With singleButton only the ensure button is shown, and onPositive and the positive label
        // go unused.
        if (singleButton) {
            view.findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.tv_cancel).text = view.context.getString(positive)

            view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                onPositive?.invoke()
                dismiss()
            }

        }
        view.findViewById<TextView>(R.id.tv_ensure).text = view.context.getString(ensure)

        // The callback runs before dismiss is called, so it still runs while the dialog is open.
        view.findViewById<TextView>(R.id.tv_ensure).setOnClickListener {
            onEnsure?.invoke()
            dismiss()
        }
    }

    @get:LayoutRes
    override val layoutId: Int
        get() = R.layout.dialog_common_tips
}
