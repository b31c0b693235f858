/*
 * Shows two switchable sides, each with a grid of teaching items and a grid of beats for the
 * chosen item, used while building a schedule. The view model first supplies the category contents
 * that fill both item grids. Tapping an item shows its beats from the mBeatData cache, or asks the
 * view model; the reply becomes a beat list that is cached under that item's id and shown if the
 * item is still selected. Tapping a beat posts a course event and toggles the beat's selection
 * inside the cache. A "reset" bus event clears selections in every cached list, and isRight
 * decides which side's adapter receives lists.
 */
package org.bridato.gyfc.mvvm.view.fragment.teachfragment

import android.graphics.Color
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_skill_fragment.*
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.MakeScheduleSkillAdapter
import org.bridato.gyfc.adapter.MakeSelectScheduleSkillAdapter
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.Beat
import org.bridato.gyfc.bean.CourseEvent
import org.bridato.gyfc.bean.Data
import org.bridato.gyfc.bean.TeachCategoryContentX
import org.bridato.gyfc.mvvm.view.activity.MakeScheduleActivity
import org.bridato.gyfc.mvvm.view.fragment.BaseFragment
import org.bridato.gyfc.mvvm.viewmodel.MakeScheduleViewModel
import org.bridato.gyfc.widget.SpaceItemDecoration

class SkillFragment : BaseFragment<MakeScheduleViewModel>() {

    /**
     * Which side is showing; setViewLayout is its only writer, and replies and resets use it to
     * choose the adapter they refresh.
     */
    private var isRight = true

    private lateinit var mLeftMakeSelectScheduleSkillAdapter: RecyclerAdapter<Beat>

    /**
     * Id of the item last tapped on either side; beat taps, replies and resets use it to find the
     * cached list to refresh.
     */
    private var mContentId = 0

    private lateinit var mRightMakeSelectScheduleSkillAdapter: RecyclerAdapter<Beat>

    private lateinit var mLeftMakeScheduleSkillAdapter: RecyclerAdapter<TeachCategoryContentX>

    private lateinit var mRightMakeScheduleSkillAdapter: RecyclerAdapter<TeachCategoryContentX>


    //<细目id, 该细目的拍型列表>
    private val mBeatData = ArrayList<Pair<Int, ArrayList<Beat>>>()

    /**
     * Counter for the made-up ids of string headers and padding beats built in analysisData; it
     * only grows, across all replies.
     */
    private var tempId = 0

    override fun providerViewModel(): Class<MakeScheduleViewModel> {
        return MakeScheduleViewModel::class.java
    }


    override fun initView() {
        super.initView()
        initAdapter()
        // One handler serves both labels and branches on the view that was clicked.
        setOnClickListener(tv_right_skill, tv_left_skill) {
            when (it) {
                tv_right_skill -> {
                    setViewLayout(true)
                }
                tv_left_skill -> {
                    setViewLayout(false)
                }
            }
        }
        // Hides the left item grid so the screen starts on the side that isRight defaults to.
        rv_left_content_skill_fragment.visibility = View.GONE


    }


    private fun initAdapter() {
        // Five columns: position 0 spans 3 and position 1 spans 2, which fills the first row, and
        // every later beat takes one column, so a padded block of five fills one row.
        rv_right_select_skill_fragment.layoutManager = GridLayoutManager(activity, 5).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (position) {
                        0 -> 3
                        1 -> 2
                        else -> 1
                    }
                }
            }
        }
        mRightMakeSelectScheduleSkillAdapter = RecyclerAdapter<Beat>().apply {
            addDelegateAdapter(MakeSelectScheduleSkillAdapter(object : OnItemClickListener<Beat> {
                override fun onClick(t: Beat) {
                    // Posts the tapped beat on the "course" bus with the current day of week, its
                    // id and its name; the other two arguments are fixed at 1.
                    LiveEventBus.get<CourseEvent>("course").post(
                        CourseEvent(
                            MakeScheduleActivity.CURRENT_DAY_OF_WEEK,
                            1,
                            t.id,
                            1,
                            t.name
                        )
                    )
                    // Flips isSelected only on the beat with the same id in the list cached for
                    // the selected item, then pushes that list again so the grid redraws; the
                    // event above is posted whether the beat is being turned on or off.
                    mBeatData.forEach {
                        if (it.first == mContentId) {
                            it.second.forEach { beat ->
                                if (t.id == beat.id) {
                                    beat.isSelected = !beat.isSelected
                                }
                            }
                            mRightMakeSelectScheduleSkillAdapter.setDataList(it.second)
                        }
                    }
                }
            }))
        }
        rv_right_select_skill_fragment.adapter = mRightMakeSelectScheduleSkillAdapter

        // Same layout and listener as the right beat grid, but bound to the left adapter.
        rv_left_select_skill_fragment.layoutManager =
            GridLayoutManager(activity, 5).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return when (position) {
                            0 -> 3
                            1 -> 2
                            else -> 1
                        }
                    }
                }
            }
        mLeftMakeSelectScheduleSkillAdapter = RecyclerAdapter<Beat>().apply {
            addDelegateAdapter(MakeSelectScheduleSkillAdapter(object : OnItemClickListener<Beat> {
                override fun onClick(t: Beat) {
                    LiveEventBus.get<CourseEvent>("course").post(
                        CourseEvent(
                            MakeScheduleActivity.CURRENT_DAY_OF_WEEK,
                            1,
                            t.id,
                            1,
                            t.name
                        )
                    )
                    mBeatData.forEach {
                        if (it.first == mContentId) {
                            it.second.forEach { beat ->
                                if (t.id == beat.id) {
                                    beat.isSelected = !beat.isSelected
                                }
                            }
                            mLeftMakeSelectScheduleSkillAdapter.setDataList(it.second)
                        }
                    }
                }
            }))
        }
        rv_left_select_skill_fragment.adapter = mLeftMakeSelectScheduleSkillAdapter

        rv_right_content_skill_fragment.layoutManager =
            GridLayoutManager(activity, 3)
        rv_right_content_skill_fragment.addItemDecoration(
            SpaceItemDecoration(
                1,
                1,
                1,
                1,
                1
            )
        )
        mRightMakeScheduleSkillAdapter = RecyclerAdapter<TeachCategoryContentX>(true).apply {
            addDelegateAdapter(MakeScheduleSkillAdapter(object :
                OnItemClickListener<TeachCategoryContentX> {
                override fun onClick(t: TeachCategoryContentX) {
                    // Keeps the selection single: every item is unselected except the one whose id
                    // matches the tap, then the whole grid is redrawn.
                    mRightMakeScheduleSkillAdapter.allData.forEach { teachCategoryContentX ->
                        teachCategoryContentX.isSelected = t.id == teachCategoryContentX.id
                    }
                    mRightMakeScheduleSkillAdapter.notifyDataSetChanged()
                    mContentId = t.id
                    // 已缓存的拍型直接展示，否则请求
                    mBeatData.forEach {
                        if (it.first == t.id) {
                            mRightMakeSelectScheduleSkillAdapter.setDataList(it.second)
                            // Because forEach is inline, this return leaves onClick itself, so an
                            // item that is already cached is never requested again.
                            return
                        }
                    }
                    // The reply arrives through mCourseListScheduleX, paired with the item it was
                    // asked for, and is cached under that item's id.
                    mViewModel?.getCourseListSchedule(t)
                }
            }))
        }
        rv_right_content_skill_fragment.adapter = mRightMakeScheduleSkillAdapter

        rv_left_content_skill_fragment.layoutManager =
            GridLayoutManager(activity, 3)
        rv_left_content_skill_fragment.addItemDecoration(
            SpaceItemDecoration(
                1,
                1,
                1,
                1,
                1
            )
        )
        // Works like the right item grid but feeds the left beat grid; mContentId is shared, so a
        // tap on either side replaces the other side's choice.
        mLeftMakeScheduleSkillAdapter = RecyclerAdapter<TeachCategoryContentX>(true).apply {
            addDelegateAdapter(MakeScheduleSkillAdapter(object :
                OnItemClickListener<TeachCategoryContentX> {
                override fun onClick(t: TeachCategoryContentX) {
                    mLeftMakeScheduleSkillAdapter.allData.forEach { teachCategoryContentX ->
                        teachCategoryContentX.isSelected = t.id == teachCategoryContentX.id
                    }
                    mLeftMakeScheduleSkillAdapter.notifyDataSetChanged()
                    mContentId = t.id
                    mBeatData.forEach {
                        if (it.first == t.id) {
                            mLeftMakeSelectScheduleSkillAdapter.setDataList(it.second)
                            return
                        }
                    }
                    mViewModel?.getCourseListSchedule(t)
                }
            }))
        }
        rv_left_content_skill_fragment.adapter = mLeftMakeScheduleSkillAdapter
    }


    /**
     * Shows both grids of the chosen side and hides the other side's, then gives the two labels
     * opposite backgrounds and text colours.
     */
    private fun setViewLayout(right: Boolean) {
        isRight = right
        rv_right_content_skill_fragment.visibility =
            if (isRight) View.VISIBLE else View.GONE
        rv_right_select_skill_fragment.visibility =
            if (isRight) View.VISIBLE else View.GONE
        rv_left_content_skill_fragment.visibility =
            if (isRight) View.GONE else View.VISIBLE
        rv_left_select_skill_fragment.visibility =
            if (isRight) View.GONE else View.VISIBLE
        tv_right_skill.setBackgroundResource(
            if (isRight)
                R.drawable.shape_bg_yellow_radius_15 else R.drawable.shape_bg_white_radius_15
        )
        tv_right_skill.setTextColor(Color.parseColor(if (isRight) "#FFFFFF" else "#DEC563"))
        tv_left_skill.setBackgroundResource(
            if (isRight)
                R.drawable.shape_bg_white_radius_15 else R.drawable.shape_bg_yellow_radius_15
        )
        tv_left_skill.setTextColor(Color.parseColor(if (!isRight) "#FFFFFF" else "#DEC563"))
    }

    override fun loadData() {
        // Starts the first load through the view model, passing 0.
        mViewModel?.getHomeTabData(0)
    }

    override fun subscribeUi() {
        super.subscribeUi()
        LiveEventBus.get(
            "reset",
            String::class.java
        ).observe(this, Observer {
            // Clears every beat in every cached list except the fixed header with id -2, including
            // the explanation beats that start out selected. Only the selected item's list is
            // pushed to the visible side's adapter; the other lists show the cleared state when
            // next tapped.
            mBeatData.forEach {
                it.second.forEach { beat ->
                    if (beat.id != -2) {
                        beat.isSelected = false
                    }
                }
                if (it.first == mContentId) {
                    if (isRight) {
                        mRightMakeSelectScheduleSkillAdapter.setDataList(it.second)
                    } else {
                        mLeftMakeSelectScheduleSkillAdapter.setDataList(it.second)
                    }
                }

            }

        })
        mViewModel?.let { viewModel ->
            viewModel.mCategoryContents.observe(this, Observer {
                // Uses only the first category: its first second-level list fills the right item
                // grid and its second fills the left one, so fewer than two second-level lists
                // throws IndexOutOfBoundsException.
                val category = it[0]
                mRightMakeScheduleSkillAdapter.setDataList(category.teachSecondCategoryList[0].teachCategoryContentList)
                mLeftMakeScheduleSkillAdapter.setDataList(category.teachSecondCategoryList[1].teachCategoryContentList)
            })
            // Builds one item's beat list in order: a fixed, unclickable header beat with id -2,
            // then one selected, clickable explanation beat for each entry without a chord, then
            // the blocks for strings 1 to 4.
            viewModel.mCourseListScheduleX.observe(this, Observer { (content, datas) ->
                val list = ArrayList<Beat>()
                list.add(
                    Beat(
                        -2,
                        "陪练",
                        isSelected = false,
                        isClickable = false,
                        name = "陪练"
                    )
                )
                datas.forEach { data ->
                    if (data.chord == null) {
                        list.add(
                            Beat(
                                data.id,
                                "讲解",
                                isSelected = true,
                                isClickable = true,
                                name = data.title + "讲解"
                            )
                        )
                    }
                }
                // Each call sorts datas again in place by beat, so entries are in beat order
                // within every string block; a string with no entries adds nothing.
                list.addAll(analysisData(datas, 1, "I弦"))
                list.addAll(analysisData(datas, 2, "II弦"))
                list.addAll(analysisData(datas, 3, "III弦"))
                list.addAll(analysisData(datas, 4, "IV弦"))
                // The list is cached the same way on both sides, under the item it belongs to. Only
                // the visible side's adapter receives it, and only while that item is selected.
                if (isRight) {
                    mBeatData.add(Pair(content.id, list))
                    if (content.id == mContentId) mRightMakeSelectScheduleSkillAdapter.setDataList(list)
                } else {
                    mBeatData.add(Pair(content.id, list))
                    if (content.id == mContentId) mLeftMakeSelectScheduleSkillAdapter.setDataList(list)
                }

            })
        }
    }

    /**
     * Turns the entries on one string into beats labelled with their beat value, behind a header
     * beat that carries type. For example, two entries on string 2 give the header plus two beats,
     * three in all, and the loop then adds two blank beats to reach five. With seven entries the
     * list has eight, so the range is empty and nothing is added.
     */
    private fun analysisData(
        data: ArrayList<Data>,
        chord: Int,
        type: String
    ): ArrayList<Beat> {
        val beats = ArrayList<Beat>()
        // Sorts the caller's own list, with null beats placed first.
        data.sortBy { it.beat?.toInt() }
        data.forEach {
            if (it.chord == chord) {
                beats.add(
                    Beat(
                        it.id,
                        "♪=" + it.beat,
                        name = it.title + " " + it.chord + "弦 " + it.beat
                    )
                )
            }
        }
        if (beats.isNotEmpty()) {
            // The header takes a fresh id from tempId instead of a data id, and it is added only
            // when the string has entries.
            beats.add(0, Beat(++tempId, type, false))
            // 不足一行时用空格补齐
            for (i in 0 until 5 - beats.size) {
                beats.add(Beat(++tempId, "", false))
            }

        }
        return beats
    }

    override fun providerLayoutId(): Int {
        // Layout whose views the synthetic properties such as tv_right_skill are bound to.
        return R.layout.fragment_skill_fragment
    }
}
