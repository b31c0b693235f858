/*
 * Shows a two-column grid of content items, set up from the launching intent's id, type, title and
 * isAlbum extras. The type picks both the adapter and the request: types 0, 2 and 4 fill mAdapter
 * from the category content list or, for albums, the course schedule, while every other type fills
 * mCourseAdapter from the paged course list. initView reads the extras before initAdapter branches
 * on them, and initData makes the matching request. The subscribeUi observers push results into
 * whichever adapter was built. The isLoadMore flag is shared across these steps: the load-more
 * listener sets it, setDataList reads it, and resetListStatus clears it.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.view.View
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.adapter.listener.OnAccompanyClickListener
import org.bridato.gyfc.adapter.listener.OnContentClickListener
import org.bridato.gyfc.adapter.morehomecontent.MoreHomContentAccompanyAdapter
import org.bridato.gyfc.adapter.morehomecontent.MoreHomContentEnjoyAdapter
import org.bridato.gyfc.adapter.morehomecontent.MoreHomContentExerciseAdapter
import org.bridato.gyfc.adapter.morehomecontent.MoreHomContentScoreAdapter
import org.bridato.gyfc.adapter.morehomecontent.MoreHomContentSkillAdapter
import org.bridato.gyfc.adapter.morehomecontent.MoreHomContentSongAdapter
import org.bridato.gyfc.bean.CategoryContentList
import org.bridato.gyfc.bean.CategoryContentListItem
import org.bridato.gyfc.bean.Data
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.mvvm.viewmodel.MoreHomeContentViewModel
import org.bridato.gyfc.widget.SpaceItemDecoration

class MoreHomeContentActivity : BaseActivity<MoreHomeContentViewModel>() {

    private lateinit var mAdapter: RecyclerAdapter<CategoryContentListItem>

    private lateinit var mCourseAdapter: RecyclerAdapter<Data>
    /**
     * Falls back to 0 when the intent has no type extra, so a bare launch gets the type 0 skill
     * grid and category request.
     */
    private var type = 0
    private var mId = ""
    /**
     * Set only by the load-more listener and cleared only in resetListStatus. It therefore stays
     * false for types 0, 2 and 4, whose load-more is disabled.
     */
    private var isLoadMore = false
    private var isAlbum = false
    override fun initView() {
        super.initView()
        findViewById<View>(R.id.tool_bar).background = null

        findViewById<TextView>(R.id.tv_title).text = intent?.getStringExtra("title") ?: ""

        mId = intent?.getStringExtra("id") ?: ""
        type = intent?.getIntExtra("type", 0) ?: 0
        isAlbum = intent?.getBooleanExtra("isAlbum", false) ?: false

        findViewById<RecyclerView>(R.id.rv_home_more_activity).layoutManager = GridLayoutManager(this, 2)

        findViewById<RecyclerView>(R.id.rv_home_more_activity).addItemDecoration(SpaceItemDecoration(0,0,0,40,1))

        // Must come after the extras are read above, because initAdapter branches on type and the
        // refresh listeners below need the adapter choice settled.
        initAdapter()

        findViewById<SmartRefreshLayout>(R.id.refresh_home_more_activity)
            .setOnRefreshListener {
                // Leaves isLoadMore false, so the observer hands the first page to setDataList as
                // a non-load-more result. It can only fire for types other than 0, 2 and 4, since
                // initAdapter disables refresh for those.
                mViewModel?.getCourseList(mId)
            }
        findViewById<SmartRefreshLayout>(R.id.refresh_home_more_activity)
            .setOnLoadMoreListener {
                // Set before the request so the mCourseList observer sees true when this page
                // arrives. resetListStatus then clears it.
                isLoadMore = true
                mViewModel?.getCourseList(mId, false)
            }


    }

    private fun initAdapter() {
        // Types 0, 2 and 4 use mAdapter with CategoryContentListItem and have no pull-to-refresh
        // or load-more. All other types use mCourseAdapter with Data. Only the matching lateinit
        // adapter is ever assigned, and reading the other one throws.
        if (type == 0 || type == 2 || type == 4) {
            findViewById<SmartRefreshLayout>(R.id.refresh_home_more_activity)
                .setEnableRefresh(false)
            findViewById<SmartRefreshLayout>(R.id.refresh_home_more_activity)
                .setEnableLoadMore(false)

            mAdapter = RecyclerAdapter()
            mAdapter.addDelegateAdapter(
                when (type) {
                    0 -> {
                        MoreHomContentSkillAdapter(object : OnContentClickListener {
                            // The type parameter here shadows the activity's field, and
                            // jumpVideoDetails reads the field, so the per-item type is ignored.
                            override fun onContentItemClick(id: String, recommendComplexity: Int, type: Int) {
                                jumpVideoDetails(id)
                            }

                        })
                    }
                    2 -> {
                        MoreHomContentSongAdapter(object : OnContentClickListener {
                            override fun onContentItemClick(id: String, recommendComplexity: Int, type: Int) {
                                jumpVideoDetails(id)
                            }
                        })
                    }
                    4 -> {
                        MoreHomContentAccompanyAdapter(object : OnAccompanyClickListener {
                            override fun onContentItemClick(data: CategoryContentListItem) {
                                // Both checks are independent. An item of type 2 opens the audio
                                // player and type 3 opens the exercise video player, each given
                                // url and title rather than an id. Any other type does nothing on
                                // click.
                                if (data.type == 2) {
                                    bundleOf("url" to data.url, "title" to data.contentName).run {
                                        jumpToActivity(AudioPlayActivity::class.java, this)
                                    }
                                }
                                if (data.type == 3) {
                                    bundleOf("url" to data.url, "title" to data.contentName).run {
                                        jumpToActivity(VideoPlayExerciseActivity::class.java, this)
                                    }
                                }
                            }
                        })
                    }
                    else -> {
                        MoreHomContentSkillAdapter(null)
                    }
                }
            )


            findViewById<RecyclerView>(R.id.rv_home_more_activity).adapter = mAdapter


        } else {
            mCourseAdapter = RecyclerAdapter()
            mCourseAdapter.addDelegateAdapter(
                when (type) {
                    1 -> {
                        MoreHomContentExerciseAdapter(object : OnContentClickListener {
                            override fun onContentItemClick(id: String, recommendComplexity: Int, type: Int) {
                                // Exercise items open the exercise player by id with the item's
                                // recommendComplexity, unlike type 4, which passes a url.
                                bundleOf("id" to id, "recommendComplexity" to recommendComplexity).run {
                                    jumpToActivity(VideoPlayExerciseActivity::class.java, this)
                                }
                            }

                        })
                    }
                    3 -> {
                        MoreHomContentEnjoyAdapter(object : OnContentClickListener {
                            override fun onContentItemClick(id: String, recommendComplexity: Int, type: Int) {
                                // Here type is the listener's own parameter, not the activity
                                // field. For example, 2 goes to the audio player by id, 3 goes to
                                // the exercise video player, and other values are ignored.
                                if (type == 2) {
                                    jumpAudioDetails(id)
                                }
                                if (type == 3) {
                                    bundleOf("id" to id, "recommendComplexity" to recommendComplexity).run {
                                        jumpToActivity(VideoPlayExerciseActivity::class.java, this)
                                    }
                                }
                            }

                        })
                    }
                    5 -> {
                        MoreHomContentScoreAdapter(object : OnContentClickListener {
                            override fun onContentItemClick(id: String, recommendComplexity: Int, type: Int) {
                                // Only the id reaches the song detail screen, and the complexity
                                // and type arguments are dropped.
                                bundleOf("id" to id).run {
                                    jumpToActivity(SongDetailActivity::class.java, this)
                                }
                            }

                        })
                    }
                    else -> {
                        // Any type outside 1, 3 and 5 (for example 6) lands here and gets an
                        // exercise adapter with no click listener.
                        MoreHomContentExerciseAdapter(null)
                    }
                }
            )

            findViewById<RecyclerView>(R.id.rv_home_more_activity).adapter = mCourseAdapter

        }
    }


    override fun initData() {
        super.initData()

        // Uses the same type split as initAdapter, so each request feeds the adapter that was
        // actually built. isAlbum only chooses between the two sources, and both end up in
        // mAdapter.
        if (type == 0 || type == 2 || type == 4) {
            if (isAlbum) {
                mViewModel?.getCourseListSchedule(mId)
            } else {
                mViewModel?.getCategoryContentList(mId)
            }
        } else {
            mViewModel?.getCourseList(mId)
        }

    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.let {
            // No resetListStatus call here, since refresh and load-more are turned off for the
            // types that use mAdapter.
            it.mCategoryContentList.observe(this, Observer {
                mAdapter.setDataList(it, isLoadMore)
            })

            it.mCourseList.observe(this, Observer {
                //数据加载完成
                if (it != null && it.isNotEmpty()) {
                    mCourseAdapter.setDataList(it, isLoadMore)
                }
                // Null gives (false, false). Empty gives (true, false), which ends load-more with
                // no more data unless a refresh is running. A non-empty list gives (true, true).
                resetListStatus(it != null,it != null && it.isNotEmpty())

            })
            // Entries are copied into CategoryContentListItem so the type 0/2/4 adapter can show
            // them. The title fills both contentName and userName, and the entry's own type goes to
            // resultType, which the item keeps as its type.
            it.mCourseListSchedule.observeForever {
                // Unlike the two observers above, observeForever stays registered regardless of
                // the activity's lifecycle. A new list is built on every emission and passed to
                // mAdapter with the current isLoadMore.
                var newList = CategoryContentList()
                it.forEach {
                    newList.add(
                        CategoryContentListItem(
                            modifyTime = "",
                            brief = it.brief,
                            continuousPractice = 0,
                            contentName = it.title,
                            coverImageUrl = "",
                            coverThumbnailUrl = "",
                            deleted = false,
                            distanceFromCurrent = "",
                            id = it.id,
                            level = 0,
                            nickName = "",
                            score = 0.0,
                            submitDate = 0.0,
                            submitTargetValue = 0.0,
                            topping = false,
                            topType = 0,
                            type = 0,
                            userId = 0,
                            userImageUrl = "",
                            userName = it.title,
                            resultType = it.type,
                            url = it.url
                        )
                    )
                }
                mAdapter.setDataList(newList, isLoadMore)
            }
        }

    }

    /**
     * Clearing isLoadMore first means the next pull-to-refresh result is not handed to setDataList
     * as a load-more page.
     */
    private fun resetListStatus(isSuccess: Boolean,hasMore:Boolean){

        isLoadMore = false
        findViewById<SmartRefreshLayout>(R.id.refresh_home_more_activity).apply {
            // Any state other than Refreshing is treated as a finishing load-more. With hasMore
            // false, further load-more is blocked by finishLoadMoreWithNoMoreData even on the
            // initial load.
            if (state == RefreshState.Refreshing) {
                finishRefresh(isSuccess)
            }
            else {
                if (hasMore){
                    finishLoadMore(isSuccess)
                }else{
                    finishLoadMoreWithNoMoreData()
                }

            }
        }
    }

    /**
     * 视频播放
     */
    private fun jumpVideoDetails(id: String) {
        // Passes the activity's type, so videos opened from the skill grid carry 0 and those from
        // the song grid carry 2.
        bundleOf("id" to id, "type" to type).run {
            jumpToActivity(VideoPlayActivity::class.java, this)
        }
    }

    /**
     * 音频播放
     */
    private fun jumpAudioDetails(id: String) {
        // Called only from the type 3 enjoy list for items whose own type is 2, and it passes the
        // id alone.
        bundleOf("id" to id).run {
            jumpToActivity(AudioPlayActivity::class.java, this)
        }
    }


    override fun providerViewModel(): Class<MoreHomeContentViewModel>? {
        return MoreHomeContentViewModel::class.java
    }

    /**
     * The same toolbar whose background initView clears. Its tv_title holds the intent's title,
     * not the app name resource below.
     */
    override fun providerTitleView(): View {
        return findViewById(R.id.tool_bar)
    }

    override fun providerTitleRes(): Int {
        return R.string.app_name
    }

    override fun providerContentId(): Int {
        return R.layout.activity_more_home_content
    }
}
