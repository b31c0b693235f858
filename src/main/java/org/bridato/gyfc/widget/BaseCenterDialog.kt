/*
 * Serves as a base for centered dialogs sized to 80% of the screen width. Subclasses provide a
 * layout and fill it in initView each time show runs.
 */
package org.bridato.gyfc.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.annotation.LayoutRes
import org.bridato.gyfc.R
import org.bridato.gyfc.ext.getScreenSize

abstract class BaseCenterDialog(
    context: Context
) : Dialog(context, R.style.BottomSheetDialog) {

    abstract fun initView(view: View)

    @get:LayoutRes
    abstract val layoutId: Int

    val view: View by lazy {
        LayoutInflater.from(context).inflate(layoutId, null, false)
    }

    override fun show() {
        window!!.run {
            val params = attributes
            decorView.setPadding(0, 0, 0, 0)
            // For example, a screen 1080 pixels wide gives a dialog 864 pixels wide.
            params.width = (getScreenSize(this@BaseCenterDialog.context).widthPixels * 0.8).toInt()
            attributes = params
        }
        try {
            super.show()
        } catch (e: WindowManager.BadTokenException) {

        }
        setCanceledOnTouchOutside(true)
        // initView runs on every show against the same lazily inflated view, before that view
        // becomes the content.
        initView(view)
        setContentView(view)
    }
}
