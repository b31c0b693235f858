/*
 * Shows one user's study-time statistics. initView gives each of the four lists a layout manager
 * and an adapter. initData asks the view model for the statistics of the user id taken from the
 * intent. The observer set in subscribeUi then fills the totals, percentages, progress views and
 * list data from each result. The adapters are lateinit, so initView must have run before any
 * result arrives, or the observer throws.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.annotation.SuppressLint
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_study_time.*
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.adapter.StudyTimeCrosswiseAdapter
import org.bridato.gyfc.adapter.StudyTimeVerticalAdapter
import org.bridato.gyfc.bean.StatisticsChild
import org.bridato.gyfc.mvvm.viewmodel.StudyTimeViewModel

/**
 * 学习时长统计
 */
class StudyTimeActivity : BaseActivity<StudyTimeViewModel>() {

    /**
     * Empty when the launching intent carries no "userId" extra; the request in initData is still
     * made with the empty value.
     */
    private var userId: String = ""
    /**
     * Feeds rlv_chapter from repertoireClassSubStatistics. The chapter and practice lists scroll
     * vertically and use StudyTimeCrosswiseAdapter items.
     */
    private lateinit var mChapterAdapter: RecyclerAdapter<StatisticsChild>
    private lateinit var mPracticeAdapter: RecyclerAdapter<StatisticsChild>
    /**
     * Feeds rlv_right from rightHandTechSubStatistics. The left and right lists scroll
     * horizontally and use StudyTimeVerticalAdapter items.
     */
    private lateinit var mRightAdapter: RecyclerAdapter<StatisticsChild>
    private lateinit var mLeftAdapter: RecyclerAdapter<StatisticsChild>

    override fun providerViewModel(): Class<StudyTimeViewModel> = StudyTimeViewModel::class.java

    override fun providerTitleView(): View = tool_bar

    override fun initView() {
        super.initView()
        userId = intent?.getStringExtra("userId") ?: ""
        val context = this
        rlv_chapter.layoutManager = LinearLayoutManager(context)
        mChapterAdapter = RecyclerAdapter<StatisticsChild>().apply {
            addDelegateAdapter(StudyTimeCrosswiseAdapter())
        }
        rlv_chapter.adapter = mChapterAdapter
        rlv_practice.layoutManager = LinearLayoutManager(context)
        mPracticeAdapter = RecyclerAdapter<StatisticsChild>().apply {
            addDelegateAdapter(StudyTimeCrosswiseAdapter())
        }
        rlv_practice.adapter = mPracticeAdapter

        rlv_right.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        mRightAdapter = RecyclerAdapter<StatisticsChild>().apply {
            addDelegateAdapter(StudyTimeVerticalAdapter())
        }
        rlv_right.adapter = mRightAdapter
        rlv_left.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        mLeftAdapter = RecyclerAdapter<StatisticsChild>().apply {
            addDelegateAdapter(StudyTimeVerticalAdapter())
        }
        rlv_left.adapter = mLeftAdapter
    }

    @SuppressLint("SetTextI18n")
    override fun subscribeUi() {
        super.subscribeUi()
        // If the view model or its statisticsResult is null, no observer is registered and the
        // views keep their layout defaults.
        mViewModel?.run {
            statisticsResult?.observe(this@StudyTimeActivity, Observer {
                tv_all_time.text = getString(R.string.study_all_time_s, it.totalClassHour)
                tv_core_time.text = getString(R.string.study_all_time_s, it.coreTeachClassHour)
                // Ratios are scaled by 100 and truncated, so 0.456 becomes 45.6 and then 45 for
                // setProgress.
                rrb_core.setProgress((it.coreTeachClassRatio * 100).toInt())

                // Here the scaled ratio is passed untruncated into the all_time format, so 0.25 is
                // passed as 25.0, and "%" is appended after formatting.
                tv_left_all_percent.text = getString(R.string.all_time,it.leftHandTechClassRatio * 100) +"%"
                tv_left_time.text = getString(R.string.study_all_time_s,it.leftHandTechClassHour)
                // A null sub-list leaves the adapter's earlier data in place rather than clearing
                // it; the same holds for the three lists below.
                it.leftHandTechSubStatistics?.let { list ->
                    mLeftAdapter.setDataList(list)
                }

                tv_right_all_percent.text = getString(R.string.all_time,it.rightHandTechClassRatio * 100) + "%"
                tv_right_time.text = getString(R.string.study_all_time_s,it.rightHandTechClassHour)
                it.rightHandTechSubStatistics?.let { list ->
                    mRightAdapter.setDataList(list)
                }

                tv_practice_time.text = getString(R.string.study_all_time_s,it.etudeClassHour)
                rrb_practice.setProgress((it.etudeClassRatio * 100).toInt())
                it.etudeClassSubStatistics?.let { list ->
                    mPracticeAdapter.setDataList(list)
                }

                tv_chapter_time.text = getString(R.string.study_all_time_s,it.repertoireClassHour)
                rrb_chapter.setProgress((it.repertoireClassRatio * 100).toInt())
                it.repertoireClassSubStatistics?.let { list ->
                    mChapterAdapter.setDataList(list)
                }
            })
        }
    }

    override fun initData() {
        super.initData()
        // The result reaches the screen only through the statisticsResult observer registered in
        // subscribeUi.
        mViewModel?.getStudyTime(userId)
    }

    override fun providerContentId(): Int = R.layout.activity_study_time

    override fun providerTitleRes(): Int = R.string.study_time_page
}
