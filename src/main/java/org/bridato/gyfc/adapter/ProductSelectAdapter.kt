/*
 * Shows each Product's specifications as a CheckBox row and keeps at most one row selected. A
 * shared map records the checked position. Checking a row reports its position through callBack,
 * and unchecking the last one reports -1. reFreshCallBack runs after user changes, and the onBind
 * flag keeps it quiet while binding sets the checked state.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.Product

class ProductSelectAdapter(
    private val callBack: ((pos: Int) -> Unit),
    val reFreshCallBack: () -> Unit //规格选中与取消的时候都需要刷新页面
) : IDelegateAdapter<Product>() {
    /**
     * True only while onBindViewHolder sets isChecked, so the listener can tell these changes
     * apart from user taps.
     */
    private var onBind = false;
    private val map = HashMap<Int, Boolean>();
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_product_select, parent, false);
        return ProductSelectViewHolder(view);
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, data: Product) {
        val productHolder = holder as ProductSelectViewHolder;
        val buffer = StringBuffer();
        // Each specification gets a trailing space, so ["Red","L"] gives "Red L "; null
        // specifications leave the label empty.
        data.specifications?.forEach {
            buffer.append(it + " ");
        }
        productHolder.tvProductName.text = buffer.toString();
        productHolder.tvProductName.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Clearing before inserting keeps single selection: after any check the map holds
                // exactly one position.
                map.clear();
                map[position] = true
                callBack.invoke(position);
            } else {
                map.remove(position)
                if (map.size == 0) {
                    callBack.invoke(-1)
                }
            }
            if (!onBind) {
                reFreshCallBack.invoke();
            }
        }
        // The listener is already attached here, so restoring the checked state runs through it
        // with the refresh suppressed.
        onBind = true;
        productHolder.tvProductName.isChecked = map.containsKey(position)
        onBind = false;
    }

    override fun isTheViewType(position: Int, t: Product): Boolean {
        return false;

    }


    class ProductSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvProductName: CheckBox = itemView.findViewById(R.id.tv_product_name)
    }
}
