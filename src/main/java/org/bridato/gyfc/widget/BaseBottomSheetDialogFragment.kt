/*
 * Serves as a base for bottom-sheet dialogs whose subclasses supply a layout and optionally wire
 * up views in initView. onCreateDialog inflates the layout into the sheet, captures its behavior
 * and then calls initView. onStart runs later and expands the sheet through that behavior, so
 * mBehavior must already be set by then. show removes any fragment already registered under the
 * same tag before showing.
 */
package org.bridato.gyfc.widget

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    protected lateinit var mDialogView: View
    @JvmName("getMDialogViewOf")
    protected fun getMDialogView() = mDialogView
    protected lateinit var mBehavior: BottomSheetBehavior<View>
    lateinit var mBottomSheetDialog: BottomSheetDialog

    override fun onStart() {
        super.onStart()

        // Opens the sheet fully instead of at its collapsed peek height.
        mBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mBottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        mDialogView = View.inflate(context, providerLayout(), null)
        mBottomSheetDialog.setContentView(mDialogView)

        mBottomSheetDialog.setCancelable(false)
        mBottomSheetDialog.setCanceledOnTouchOutside(true)

        // The behavior is attached to the container that setContentView wrapped around
        // mDialogView, so this lookup must come after that call.
        mBehavior = BottomSheetBehavior.from<View>(mDialogView.parent as View)
        initView()
        return mBottomSheetDialog
    }

    @LayoutRes
    abstract fun providerLayout(): Int

    open fun initView() {

    }

    open fun setListener(views: Array<View>, listener: View.OnClickListener) {
        for (v in views) {
            v.setOnClickListener(listener)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {

        //若已经打开过，先将它删除再重新添加
        val prev = manager.findFragmentByTag(tag)
        prev?.let {
            manager.beginTransaction().remove(it).commit()
        }
        super.show(manager, tag)

    }

}
