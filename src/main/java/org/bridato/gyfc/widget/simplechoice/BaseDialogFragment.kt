package org.bridato.gyfc.widget.simplechoice

import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.LayoutRes

/**
 * Framework DialogFragment (shown with Activity.fragmentManager) that sits at the bottom of the
 * screen at full width. Subclasses give the layout and wire their views in initView. Done tells the
 * ActionListener and closes the dialog; a cancel button, back or a touch outside all count as
 * cancel.
 */
@Suppress("DEPRECATION")
abstract class BaseDialogFragment : DialogFragment() {

    protected var mActionListener: ActionListener? = null

    @LayoutRes
    abstract fun providerLayout(): Int

    abstract fun initView(view: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(providerLayout(), container, false)
        initView(view)
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    protected fun done() {
        mActionListener?.onDoneClick(this)
        dismiss()
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        mActionListener?.onCancelClick(this)
    }
}
