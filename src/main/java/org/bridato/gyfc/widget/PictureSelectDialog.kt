/*
 * A bottom-sheet dialog that reports which action row was tapped by passing a fixed code to
 * callback and then closing itself: take photo 1, select picture 2, save 3, cancel 4, logout 5.
 */
package org.bridato.gyfc.widget

import android.os.Bundle
import android.widget.TextView

import org.bridato.gyfc.R
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.mvvm.view.activity.WebActivity

class PictureSelectDialog(private val callback: (actionType: Int) -> Unit) : BaseBottomSheetDialogFragment() {

    override fun providerLayout(): Int {
        return R.layout.dialog_picture_dialog
    }

    override fun initView() {
        super.initView()
        mDialogView.findViewById<TextView>(R.id.tv_take_photo).setOnClickListener {
            // callback runs before dismiss, so the caller gets the code while the dialog is still
            // attached.
            callback.invoke(1)
            dismiss()
        }

        mDialogView.findViewById<TextView>(R.id.tv_select_picture).setOnClickListener {
            callback.invoke(2)
            dismiss()
        }
        mDialogView.findViewById<TextView>(R.id.tv_save).setOnClickListener {
            callback.invoke(3)
            dismiss()
        }

        mDialogView.findViewById<TextView>(org.gyfc.student.R.id.tv_cancel).setOnClickListener {
            callback.invoke(4)
            dismiss()
        }

        mDialogView.findViewById<TextView>(org.gyfc.student.R.id.tv_logout).setOnClickListener {
            callback.invoke(5)
            dismiss()
        }

        // The agreement row does not call callback; instead it opens WebActivity from the dialog
        // view's context with a Bundle whose "type" is 1, then dismisses.
        mDialogView.findViewById<TextView>(org.gyfc.student.R.id.tv_agreement).setOnClickListener {
            val bundle = Bundle().apply {
                putInt("type", 1)
            }
            mDialogView.context.jumpToActivity(WebActivity::class.java, bundle)
            dismiss()
        }

    }
}
