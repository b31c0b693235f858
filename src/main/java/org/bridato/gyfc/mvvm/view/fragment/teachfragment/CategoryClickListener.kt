/*
 * Opens or closes one category section when its title is tapped. The grid is shown or hidden, and
 * the title's background drawable and text color change to match.
 */
package org.bridato.gyfc.mvvm.view.fragment.teachfragment

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.Data
import org.bridato.gyfc.bean.TeachCategoryContentX

class CategoryClickListener(
    private val content: TeachCategoryContentX,
    private val tv: TextView,
    private val rv: RecyclerView,
    private val item: View,
    private val courseListSchedule: ArrayList<Data>
):View.OnClickListener {
    override fun onClick(v: View?) {

        // Each branch reads isSelected before the flip on the last line. So false means the
        // section is collapsed now and this click opens it.
        rv.visibility= if(!content.isSelected)View.VISIBLE
        else View.GONE

        tv.setBackgroundResource( if(!content.isSelected) R.drawable.shape_bg_yellow_radius_15
        else R.drawable.shape_bg_yellow_stroke_15
        )
        tv.setTextColor(Color.parseColor( if(!content.isSelected)"#FFFFFF"
        else "#DEC563"))
        content.isSelected=!content.isSelected
    }
}
