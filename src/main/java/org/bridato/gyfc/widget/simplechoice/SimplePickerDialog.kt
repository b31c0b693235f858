package org.bridato.gyfc.widget.simplechoice

import android.os.Bundle
import android.view.View
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.ChoiceAreaItem
import top.defaults.view.PickerView

/**
 * Bottom dialog with one wheel of the regions last loaded into ChoiceAreaItem (provinces, or the
 * children of the region picked before). The list is read again each time the dialog is shown.
 * Done hands the dialog to the listener, which reads selectedItem.
 */
class SimplePickerDialog : BaseDialogFragment() {

    private lateinit var mPickerView: PickerView

    /**
     * The wheel's current region. Read it from onDoneClick only, while there is data to pick.
     */
    val selectedItem: ChoiceAreaItem
        get() = mPickerView.getSelectedItem(ChoiceAreaItem::class.java)

    companion object {
        private const val TYPE = "type"

        /**
         * type is kept in the arguments under "type"; 0, the only one used, is the region list.
         */
        fun newInstance(type: Int, listener: ActionListener): SimplePickerDialog {
            return SimplePickerDialog().apply {
                arguments = Bundle().apply { putInt(TYPE, type) }
                mActionListener = listener
            }
        }
    }

    override fun providerLayout(): Int = R.layout.dialog_simple_picker

    override fun initView(view: View) {
        mPickerView = view.findViewById(R.id.picker_view)
        mPickerView.setItems(ChoiceAreaItem.getData())
        view.findViewById<View>(R.id.tv_picker_cancel).setOnClickListener { dialog?.cancel() }
        view.findViewById<View>(R.id.tv_picker_done).setOnClickListener {
            // With nothing to pick, done only closes the dialog.
            if (ChoiceAreaItem.getData().isEmpty()) dismiss() else done()
        }
    }
}
