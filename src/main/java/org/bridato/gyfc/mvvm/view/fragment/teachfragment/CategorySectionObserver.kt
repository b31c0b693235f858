/*
 * Builds one collapsible category section each time the observed pair arrives: a title view and a
 * three-column grid of the pair's Data items, added to the fragment's container. The title gets a
 * CategoryClickListener that shares the same TeachCategoryContentX, and that object's isSelected
 * flag drives opening and closing. The grid's adapter is stored in the fragment, so the fragment's
 * reset handler can clear selections in every section built here.
 */
package org.bridato.gyfc.mvvm.view.fragment.teachfragment

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.Pair

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.MakeScheduleSongAdapter
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.Data
import org.bridato.gyfc.bean.TeachCategoryContentX
import org.bridato.gyfc.widget.SpaceItemDecoration

class CategorySectionObserver(private val fragment: SongFragment): Observer<Pair<TeachCategoryContentX,ArrayList<Data>>> {

    override fun onChanged(t: Pair<TeachCategoryContentX, ArrayList<Data>>) {
        // Inflated with a null parent, so the root's own layout params are dropped; sectionParams supplies
        // them when the view is added.
        val item = LayoutInflater.from(fragment.context)
            .inflate(R.layout.item_title_exercise_fragment, null)
        val tv:TextView = item.findViewById(R.id.tv_item_title_exercise_fragment)
        val rv:RecyclerView = item.findViewById(R.id.rv_item_exercise_fragment)
        val courseData = t.first
        val courseListSchedule = t.second
        tv.text = courseData.contentName
        // The listener gets this section's own tv and rv, so a click toggles only this section.
        tv.setOnClickListener(CategoryClickListener(courseData,tv,rv,item,courseListSchedule))

        rv.layoutManager= GridLayoutManager(fragment.activity,3);
        rv.addItemDecoration(
            SpaceItemDecoration(1, 1, 1, 1, 1)
        )
        val courseAdapter: RecyclerAdapter<Data> = RecyclerAdapter<Data>()

        // A tap on a grid item posts a course event and toggles that item's selection in this
        // adapter.
        courseAdapter.addDelegateAdapter(MakeScheduleSongAdapter(CourseItemClickListener(courseAdapter)))
        val gridParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        gridParams.topMargin= 44
        gridParams.rightMargin=52
        rv.layoutParams=gridParams
        rv.  adapter = courseAdapter
        // The fragment's view must exist here; view!! throws if an update arrives before the view
        // is created or after it is destroyed.
        val llContainer:LinearLayout = fragment.view!!.findViewById(R.id.ll_container_exercise_fragment)
        val sectionParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
        sectionParams.topMargin=42
        sectionParams.leftMargin=56

        // sectionParams sets the margins that the inflated root lost by being inflated without a
        // parent.
        llContainer.addView(item,sectionParams);
        courseAdapter.setDataList(courseListSchedule)
        courseAdapter.notifyDataSetChanged()
        // The grid starts hidden, so the first title tap, which sees isSelected false, shows it.
        rv.visibility = View.GONE
        // Added to the fragment's list so the reset event clears this grid's selections too.
        fragment.adapters.add(courseAdapter)
    }
}
