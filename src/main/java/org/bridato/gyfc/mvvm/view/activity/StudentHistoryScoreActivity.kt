/*
 * Shows one student's score history as a list split by month. initData asks the view model for the
 * records. The observer in subscribeUi walks the returned histories in order and starts a new
 * group whenever the year-month from timeStamp2YM changes. The groups go to a RecyclerAdapter that
 * renders them through HistoryScoreAdapter. Only consecutive records share a group, so a month
 * that comes back after another month forms a second group.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.activity_student_history_score.*

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.HistoryScoreAdapter
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.History
import org.bridato.gyfc.ext.timeStamp2YM
import org.bridato.gyfc.mvvm.viewmodel.MakeScheduleViewModel

/**
 * 历史学情
 */
class StudentHistoryScoreActivity : BaseActivity<MakeScheduleViewModel>() {

    override fun providerViewModel(): Class<MakeScheduleViewModel> = MakeScheduleViewModel::class.java

    override fun providerContentId(): Int = R.layout.activity_student_history_score

    override fun providerTitleView(): View? = findViewById(R.id.tool_bar)

    override fun providerTitleRes(): Int = R.string.history_score

    /**
     * 学生id
     */
    private var studentId = 0

    /**
     * 是否是第一次添加
     */
    private var isFirstAdd = true

    override fun initView() {
        super.initView()

        tool_bar.background = null

        // 获取学生id
        studentId = intent.getIntExtra("studentId", 0)

        rv_history_score.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        mAdapter = RecyclerAdapter()
        mAdapter.addDelegateAdapter(HistoryScoreAdapter())

        rv_history_score.adapter = mAdapter
    }

    /**
     * Assigned in initView; reading it before then throws UninitializedPropertyAccessException, so
     * the observer relies on initView having run first.
     */
    private lateinit var mAdapter: RecyclerAdapter<ArrayList<History>>

    override fun initData() {
        super.initData()
        // The student id is sent as a string and is "0" when the intent carried no "studentId"
        // extra.
        mViewModel?.getStudentHistoryScore("13", studentId.toString(), "")
    }

    override fun subscribeUi() {
        super.subscribeUi()

        mViewModel?.apply {
            mHistoryScore.observe(this@StudentHistoryScoreActivity, {
                val histories = it.histories

                val data = ArrayList<ArrayList<History>>()

                var list = ArrayList<History>()

                var oldTime = ""

                // Example: records in months A, A, B. a1 differs from the empty oldTime and starts
                // the list. a2 joins it. b1 pushes [a1, a2] into data and starts a new list. The
                // tail step then adds [b1].
                histories.forEach {
                    val newTime = it.start.timeStamp2YM() ?: ""

                    // A record whose month formats to null becomes "", so it joins the current
                    // group instead of starting one.
                    if (oldTime != newTime) {
                        // 月份变化时，把上一个月的数据加入列表（第一次时还没有上一个月）
                        if (!isFirstAdd) {
                            data.add(list)
                        }
                        if (list.isNotEmpty()) {
                            list = ArrayList()
                        }
                        list.add(it)
                        oldTime = newTime
                    } else {
                        list.add(it)
                    }
                    isFirstAdd = false
                }

                // 加入最后一个月的数据
                if (list.isNotEmpty()) {
                    data.add(list)
                }

                mAdapter.setDataList(data)
            })
        }
    }
}
