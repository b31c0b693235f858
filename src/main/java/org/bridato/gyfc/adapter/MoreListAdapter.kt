/*
 * Binds Goods into rows with an image, name, brief text, a regular price and a student price, and
 * reports a tapped row's Goods through the callback. Prices use -1f as a marker for "no value",
 * which switches each price to its placeholder string.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.Goods
import org.bridato.gyfc.ext.getMString
import org.bridato.gyfc.util.GlideUtils
import org.bridato.gyfc.widget.RadiuImageView

class MoreListAdapter(private val callBack: (Goods) -> Unit) : IDelegateAdapter<Goods>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_profession_instrument, parent, false)
        return MoreListViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, goods: Goods) {
        holder as MoreListViewHolder
        // Images load through the application instance, since this adapter takes no Context of its
        // own.
        GlideUtils.loadImageSimply(MyApplication.instance, goods.picUrl, holder.ivProfessionImage)
        holder.tvName.text = goods.name
        holder.tvProfessionContent.text = goods.brief
        // Only a price exactly equal to -1f shows the placeholder; any other value, such as 12.5,
        // is formatted into goods_price.
        holder.tvPrice.text =
            if (goods.price != -1f) getMString(R.string.goods_price, goods.price) else getMString(R.string.goods_price_placeholder)
        // The same -1f check applies to discountPrice, falling back to student_price2 when it
        // matches.
        holder.tvStudentPrice.text =
            if (goods.discountPrice != -1f) getMString(R.string.student_price, goods.discountPrice)
            else getMString(R.string.student_price2)
        // The whole row area reports the bound Goods object, not its position.
        holder.clParent.setOnClickListener {
            callBack(goods)
        }
    }


    override fun isTheViewType(position: Int, t: Goods): Boolean {
        return false
    }


    class MoreListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val clParent: ConstraintLayout = itemView.findViewById(R.id.cl_parent)
        val ivProfessionImage: RadiuImageView = itemView.findViewById(org.gyfc.student.R.id.iv_profession_image)
        val tvName: TextView = itemView.findViewById(org.gyfc.student.R.id.tv_name)
        val tvProfessionContent: TextView = itemView.findViewById(org.gyfc.student.R.id.tv_profession_content)
        val tvPrice: TextView = itemView.findViewById(org.gyfc.student.R.id.tv_price)
        val tvStudentPrice: TextView = itemView.findViewById(org.gyfc.student.R.id.tv_student_price)
    }


}
