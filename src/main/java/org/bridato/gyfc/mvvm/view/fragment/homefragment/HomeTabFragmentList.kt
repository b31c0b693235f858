/*
 * Shows one home tab as a two-column grid of sections, where an integer index from the fragment
 * arguments decides which data is requested, which sections are built and where clicks lead.
 * loadData asks the view model for that index. subscribeUi observes two lists, and each emission
 * clears the shared adapter, rebuilds its sections for the current index and rebinds it. Indices
 * 0, 2 and 4 read the category-content list, and indices 1, 3 and 5 read the category-with-course
 * list, each taking a fixed element. Every section gets a click listener: "all" clicks open the
 * more-content screen, and item clicks open a player, exercise or song screen with an id passed in
 * a Bundle.
 */
package org.bridato.gyfc.mvvm.view.fragment.homefragment

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import java.util.ArrayList
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.listener.OnAllClickListener
import org.bridato.gyfc.adapter.sections.HomeAccompanySection
import org.bridato.gyfc.adapter.sections.HomeEnjoySection
import org.bridato.gyfc.adapter.sections.HomeExerciseSection
import org.bridato.gyfc.adapter.sections.HomeScoreSection
import org.bridato.gyfc.adapter.sections.HomeSkillSection
import org.bridato.gyfc.adapter.sections.HomeSongSection
import org.bridato.gyfc.bean.CategoryContent
import org.bridato.gyfc.bean.CategoryWithCourse
import org.bridato.gyfc.bean.SectionHeader
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.mvvm.view.activity.AudioPlayActivity
import org.bridato.gyfc.mvvm.view.activity.MoreHomeContentActivity
import org.bridato.gyfc.mvvm.view.activity.SongDetailActivity
import org.bridato.gyfc.mvvm.view.activity.VideoPlayActivity
import org.bridato.gyfc.mvvm.view.activity.VideoPlayExerciseActivity
import org.bridato.gyfc.mvvm.view.fragment.BaseListSectionFragment
import org.bridato.gyfc.mvvm.viewmodel.HomeFragmentViewModel

/**
 * Reads its tab from the "index" and "title" arguments, and builds sections with the adapter and
 * getSectionParameters it inherits from BaseListSectionFragment.
 */
class HomeTabFragmentList : BaseListSectionFragment<HomeFragmentViewModel>() {
    /**
     * Tab index that selects the request, the branch in both section builders and the span rule;
     * it is forwarded as "type" to the more-content screen.
     */
    private var mIndex: Int = 0
    /**
     * Kept only to forward as the title of the more-content screen.
     */
    private var mTitle: String = ""

    override fun initView() {
        super.initView()
        // The elvis operator covers missing arguments, and getInt itself returns 0 for a missing
        // key, so either case falls back to tab 0.
        mIndex = arguments?.getInt("index") ?: 0
        mTitle = arguments?.getString("title") ?: ""
    }

    override fun providerViewModel(): Class<HomeFragmentViewModel> {
        return HomeFragmentViewModel::class.java
    }

    override fun providerRecyclerView(): RecyclerView {
        // The double-bang throws if this is called while the fragment has no view.
        return view!!.findViewById(R.id.rv_home_tab_fragment)
    }

    override fun providerLayoutId(): Int {
        return R.layout.fragment_home_tab
    }


    override fun providerLayoutManager(): GridLayoutManager {
        val gridLayoutManager = object : GridLayoutManager(context, 2) {
            // Always reports vertical scrolling as possible, whatever the layout manager would
            // decide itself.
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        // Headers span the whole row; on the accompany tab the first two positions do too
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // For example, on tab 0 a section shows its header at position 0 and three items at
            // positions 1 to 3: the header spans 2, items 1 and 2 share a row, and item 3 sits
            // alone in the next row.
            override fun getSpanSize(position: Int): Int {
                var isHeader = false
                if (mIndex == 4) {
                    isHeader = position == 0 || position == 1
                            || mAdapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER
                } else {
                    isHeader = mAdapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER
                }
                return if (isHeader) 2 else 1
            }
        })

        return gridLayoutManager
    }

    override fun loadData() {
        mViewModel?.let {
            // Only starts the request; results arrive through the observers registered in
            // subscribeUi.
            it.getHomeTabData(mIndex)
        }
    }

    override fun subscribeUi() {
        super.subscribeUi()
        // Both observers use the fragment as lifecycle owner, so updates are delivered only while
        // it is active.
        mViewModel?.let { viewModel ->
            viewModel.mCategoryContents.observe(
                this,
                Observer {
                    setCategoryContent(it)
                }
            )

            viewModel.mCategoryWithCourses.observe(
                this,
                Observer {
                    setCategoryWithCourse(it)
                }
            )
        }
    }

    /**
     * Clearing first keeps repeated emissions from stacking duplicate sections. If the index is
     * not 0, 2 or 4, no branch matches and the adapter is left with no sections.
     */
    private fun setCategoryContent(data: ArrayList<CategoryContent>) {
        mAdapter.removeAllSections()

        when (mIndex) {
            // Each branch indexes a fixed element (0, 1 or 2), so a shorter list throws
            // IndexOutOfBoundsException.
            0 -> data[0].teachSecondCategoryList.forEach {
                mAdapter.addSection(
                    HomeSkillSection(
                        SectionHeader(it.teachName, "技法"),
                        it.teachCategoryContentList, getSectionParameters(R.layout.item_home_header_skill, R.layout.item_home_item_skill)
                    ).apply {
                        setAllClickListener(object : OnAllClickListener {
                            override fun onAllClick() {
                                // Inside apply, "it" still means the forEach element, so this is
                                // the second-level category id, not the section.
                                jumpMore(it.id.toString())
                            }

                            override fun onContentItemClick(id: String, complexity: Int, type: Int) {
                                // The type passed to the player matches this tab's index, as do
                                // the constants in the other branches (2, 4 and 3).
                                jumpVideoDetails(id, 0)
                            }
                        })
                    }
                )
            }
            2 -> data[1].teachSecondCategoryList.forEach {
                mAdapter.addSection(
                    HomeSongSection(
                        SectionHeader(it.teachName, "专辑"),
                        it.teachCategoryContentList, getSectionParameters(R.layout.item_home_header_skill, R.layout.item_home_item_song)
                    ).apply {
                        setAllClickListener(object : OnAllClickListener {
                            override fun onAllClick() {
                                jumpMore(it.id.toString())
                            }

                            override fun onContentItemClick(id: String, complexity: Int, type: Int) {
                                jumpVideoDetails(id, 2)
                            }
                        })
                    }
                )
            }
            // Only the first accompany section uses the image layout. Its items open the "more"
            // page as the album of their own content instead of the player.
            4 -> data[2].teachSecondCategoryList.forEachIndexed { index, it ->
                if (index == 0) mAdapter.addSection(
                    HomeAccompanySection(
                        true,
                        SectionHeader(it.teachName, ""),
                        it.teachCategoryContentList, getSectionParameters(R.layout.item_home_header_skill, R.layout.item_home_item_accompany_image)
                    ).apply {
                        setAllClickListener(object : OnAllClickListener {
                            override fun onAllClick() {
                                // The image section opens the more-content screen with isAlbum
                                // true for both the header and its items.
                                jumpMore(it.id.toString(), true)
                            }

                            override fun onContentItemClick(id: String, complexity: Int, type: Int) {
                                jumpMore(id, true)
                            }
                        })
                    }
                ) else mAdapter.addSection(
                    HomeAccompanySection(
                        false,
                        SectionHeader(it.teachName, ""),
                        it.teachCategoryContentList, getSectionParameters(R.layout.item_home_header_skill, R.layout.item_home_item_accompany)
                    ).apply {
                        setAllClickListener(object : OnAllClickListener {
                            override fun onAllClick() {
                                // Sections after the first open the more-content screen with
                                // isAlbum false and play items as audio.
                                jumpMore(it.id.toString(), false)
                            }

                            override fun onContentItemClick(id: String, complexity: Int, type: Int) {
                                jumpAudioDetails(id, 4)
                            }
                        })
                    }
                )
            }
        }

        // Every section was replaced, so the whole list is rebound instead of notifying ranges.
        mAdapter.notifyDataSetChanged()

    }

    /**
     * Builds sections from course lists in the same way. Index 3 reads element 0, 1 reads element
     * 1 and 5 reads element 2. Any other index leaves the adapter empty.
     */
    private fun setCategoryWithCourse(data: ArrayList<CategoryWithCourse>) {
        mAdapter.removeAllSections()

        when (mIndex) {
            3 -> data[0].teachSecondCategoryList.forEach { category ->
                mAdapter.addSection(
                    HomeEnjoySection(
                        SectionHeader(category.teachName, "欣赏"),
                        category.teachCategoryCourseList, getSectionParameters(R.layout.item_home_header_skill, R.layout.item_home_item_skill)
                    ).apply {
                        setAllClickListener(object : OnAllClickListener {
                            override fun onAllClick() {
                                jumpMore(category.id.toString())
                            }

                            // type 2 opens the audio player, type 3 the exercise video
                            override fun onContentItemClick(id: String, complexity: Int, type: Int) {
                                // The two checks are independent, so any type other than 2 or 3
                                // does nothing on click.
                                if (type == 2) jumpAudioDetails(id, 3)
                                if (type == 3) context!!.jumpToActivity(VideoPlayExerciseActivity::class.java, Bundle().apply {
                                    putString("id", id)
                                    // The item's complexity is forwarded under the key
                                    // "recommendComplexity".
                                    putInt("recommendComplexity", complexity)
                                })
                            }
                        })
                    }
                )
            }

            1 -> data[1].teachSecondCategoryList.forEach { category ->
                mAdapter.addSection(
                    HomeExerciseSection(
                        SectionHeader(category.teachName, "教学"),
                        category.teachCategoryCourseList, getSectionParameters(R.layout.item_home_header_skill, R.layout.item_home_item_exercise)
                    ).apply {
                        setAllClickListener(object : OnAllClickListener {
                            override fun onAllClick() {
                                jumpMore(category.id.toString())
                            }

                            override fun onContentItemClick(id: String, complexity: Int, type: Int) {
                                // Unlike the other tab, every item click here opens the exercise
                                // video, whatever its type.
                                context!!.jumpToActivity(VideoPlayExerciseActivity::class.java, Bundle().apply {
                                    putString("id", id)
                                    putInt("recommendComplexity", complexity)
                                })
                            }
                        })
                    }
                )
            }

            5 -> data[2].teachSecondCategoryList.forEach { category ->
                mAdapter.addSection(
                    HomeScoreSection(
                        SectionHeader(category.teachName, "曲谱"),
                        category.teachCategoryCourseList, getSectionParameters(R.layout.item_home_header_score, R.layout.item_home_item_accompany)
                    ).apply {
                        setAllClickListener(object : OnAllClickListener {
                            // The expression body returns Unit, so it matches the block-bodied
                            // overrides elsewhere.
                            override fun onAllClick() = jumpMore(category.id.toString())

                            override fun onContentItemClick(id: String, complexity: Int, type: Int) {
                                // Only the id is passed; the song screen gets no type or
                                // complexity.
                                context!!.jumpToActivity(SongDetailActivity::class.java, Bundle().apply {
                                    putString("id", id)
                                })
                            }
                        })
                    }
                )
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Shared by every "all" click. It sends the tab title, the tab index as "type", the category
     * or content id, and isAlbum, which defaults to false. For example, a header click on tab 2
     * sends type 2 and isAlbum false.
     */
    private fun jumpMore(id: String, isAlbum: Boolean = false) {
        // The double-bang throws if a click arrives while the fragment is not attached to a
        // context.
        context!!.jumpToActivity(MoreHomeContentActivity::class.java, Bundle().apply {
            putString("title", mTitle)
            putInt("type", mIndex)
            putString("id", id)
            putBoolean("isAlbum", isAlbum)
        })
    }

    /**
     * Opens the video player with the content id and a caller-chosen type. All callers in this
     * file pass the tab index.
     */
    private fun jumpVideoDetails(id: String, type: Int) {
        context!!.jumpToActivity(VideoPlayActivity::class.java, Bundle().apply {
            putString("id", id)
            putInt("type", type)
        })
    }

    /**
     * Opens the audio player in the same way as jumpVideoDetails. It is called from tab 4 with
     * type 4 and from tab 3 with type 3.
     */
    private fun jumpAudioDetails(id: String, type: Int) {
        context!!.jumpToActivity(AudioPlayActivity::class.java, Bundle().apply {
            putString("id", id)
            putInt("type", type)
        })
    }

}
