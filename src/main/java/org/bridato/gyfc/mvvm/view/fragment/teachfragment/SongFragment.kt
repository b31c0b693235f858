/*
 * Shows song categories for building a schedule. loadData requests home tab 2, and the category
 * observer collects the contents under the second CategoryContent and requests a course list for
 * each one. Each response becomes a section through CategorySectionObserver. The adapters list
 * collects each section's grid adapter, so a "reset" bus event can clear all selections.
 */
package org.bridato.gyfc.mvvm.view.fragment.teachfragment

import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.CategoryContent
import org.bridato.gyfc.bean.Data
import org.bridato.gyfc.mvvm.view.fragment.BaseFragment
import org.bridato.gyfc.mvvm.viewmodel.MakeScheduleViewModel

class SongFragment: BaseFragment<MakeScheduleViewModel>() {
    /**
     * Filled only by CategorySectionObserver, one adapter per section built.
     */
    var adapters = arrayListOf<RecyclerAdapter<Data>>()
    override fun providerViewModel(): Class<MakeScheduleViewModel> {
        return MakeScheduleViewModel::class.java
    }

    override fun initView() {
        super.initView()
    }

    override fun subscribeUi() {
        super.subscribeUi()
        LiveEventBus.get("reset", String::class.java).observe(this, object:Observer<String> {
            override fun onChanged(t: String?) {
                // Clears every item in every section, then redraws each grid.
                adapters.forEach {
                    it.getAllData().forEach {
                        it.isSelected=false
                    }
                    it.notifyDataSetChanged()
                }
            }

        })
        mViewModel?.mCourseListScheduleX?.observe(this, CategorySectionObserver(this))
        mViewModel?.mCategoryContents?.observe(this, object: Observer<ArrayList<CategoryContent>> {
            override fun onChanged(t: ArrayList<CategoryContent>) {
                // t.get(1) throws IndexOutOfBoundsException when fewer than two categories arrive.
                // One request is made per content, and each reply adds its own section.
                val contents = t.get(1).teachSecondCategoryList.flatMap {
                    it.teachCategoryContentList
                }
                contents.forEach {
                    mViewModel?.getCourseListSchedule(it)
                }
            }

        })

    }

    override fun loadData() {
        mViewModel?.getHomeTabData(2)
    }

    override fun providerLayoutId(): Int {
        return R.layout.fragment_exercise_fragment
    }
}
