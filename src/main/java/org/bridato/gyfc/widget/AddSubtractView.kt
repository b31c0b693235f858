/*
 * Shows a counter with plus and minus buttons inside a frame layout, inflating its child layout
 * once at construction. Each tap changes the shared count, redraws the label and reports the new
 * value to an optional listener. setGoodsNumber overwrites the count directly.
 */
package org.bridato.gyfc.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.bridato.gyfc.R

class AddSubtractView(context: Context, attributes: AttributeSet?) :
    FrameLayout(context, attributes) {

    private var number: Int = 0

    private var mListener: OnNumberListener? = null

    private val ivAdd: TextView
    private val ivSubtract: TextView
    private val tvNumber: TextView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.item_add_subtract, null)
        ivAdd = view.findViewById(R.id.iv_add)
        ivSubtract = view.findViewById(R.id.iv_subtract)
        tvNumber = view.findViewById(org.gyfc.student.R.id.tv_number)

        // Count is kept within 0..99
        ivAdd.setOnClickListener {
            // At 99 a tap leaves the count unchanged but still redraws the label and notifies the
            // listener, so the listener can receive the same value twice; the minus button behaves
            // the same way at 0.
            if (number < 99) {
                number++
            }
            tvNumber.text = number.toString()
            mListener?.onNumber(number)
        }

        ivSubtract.setOnClickListener {
            if (number > 0) {
                number--
            }
            tvNumber.text = number.toString()
            mListener?.onNumber(number)
        }

        addView(view)
    }

    /**
     * Replaces the count and label without calling the listener, so setting an initial value
     * produces no callback.
     */
    fun setGoodsNumber(number: Int) {
        this.number = number
        this.tvNumber.text = number.toString()
    }

    fun setOnNumberListener(listener: OnNumberListener) {
        this.mListener = listener
    }

    fun interface OnNumberListener {
        fun onNumber(number: Int)
    }
}
