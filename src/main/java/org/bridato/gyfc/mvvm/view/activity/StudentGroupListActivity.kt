/*
 * Lists the current user's student groups with pull-to-refresh and load-more paging. onResume
 * requests the first page every time the screen is shown, so changes made on the details screen
 * appear on return. Each row has two click targets: one opens the group's details and the other
 * opens course template selection, while the add button opens the details screen in add mode.
 * isLoadMore is set before a load-more request, read by the list observer, and cleared in
 * resetListStatus.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_student_group_list.*
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.adapter.StudentGroupListAdapter
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.Group
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.mvvm.viewmodel.StudentGroupViewModel
import org.bridato.gyfc.util.UserUtils

class StudentGroupListActivity : BaseActivity<StudentGroupViewModel>() {
    private lateinit var mAdapter : RecyclerAdapter<Group>
    /**
     * True only while a load-more request is pending, so the observer can tell a next page from a
     * first page.
     */
    private var isLoadMore = false
    override fun providerContentId(): Int = R.layout.activity_student_group_list

    override fun providerTitleRes(): Int = R.string.student_group

    override fun providerTitleView(): View =tool_bar

    override fun providerViewModel(): Class<StudentGroupViewModel>? = StudentGroupViewModel::class.java

    override fun initView() {
        super.initView()
        tool_bar.background = null
        tool_bar.findViewById<View>(org.gyfc.student.R.id.view_line_title_bar).visibility = View.GONE
        rv_student_group_list_activity.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter = RecyclerAdapter()
        mAdapter.addDelegateAdapter(StudentGroupListAdapter(object : OnItemClickListener<Group> {
            override fun onClick(t: Group) {
                // creator and classId are the extras StudentGroupDetailsActivity reads to load
                // this group in edit mode.
                this@StudentGroupListActivity.jumpToActivity(StudentGroupDetailsActivity::class.java,
                    Bundle().apply {
                        putInt("creator", t.creator)
                        putInt("classId", t.id)
                    }
                )
            }
        }, object : OnItemClickListener<Group> {
            override fun onClick(t: Group) {
                this@StudentGroupListActivity.jumpToActivity(SelectCourseTemplateActivity::class.java,
                    Bundle().apply {
                        putInt("classId", t.id)
                    }
                )
            }
        }))
        rv_student_group_list_activity.adapter = mAdapter
        refresh_student_group_list_activity.setOnRefreshListener {
            // Assumes a logged-in user. getUserInfo() must be non-null here, and its userId must
            // parse as an Int.
            mViewModel?.getStudentGroupList(UserUtils.getInstance().getUserInfo()!!.userId.toInt())
        }
        refresh_student_group_list_activity.setOnLoadMoreListener {
            isLoadMore = true
            // The flag is set before the request so that the observer handles the reply as a next
            // page.
            mViewModel?.getStudentGroupList(UserUtils.getInstance().getUserInfo()!!.userId.toInt(), false)
        }
        add_student_group_list_activity.setOnClickListener {
            // No classId is passed, so the details screen starts empty.
            jumpToActivity(StudentGroupDetailsActivity::class.java, Bundle().apply { putBoolean("add", true) })
        }
    }

    override fun onResume() {
        super.onResume()
        // Each return to this screen re-requests the first page.
        mViewModel?.getStudentGroupList(UserUtils.getInstance().getUserInfo()!!.userId.toInt())
    }
    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.run {
            mGroupList.observe(this@StudentGroupListActivity, Observer {
                // A null result, or an empty load-more page, leaves the current rows as they are;
                // an empty first page clears them.
                if (it != null && (it.isNotEmpty() || !isLoadMore)) {
                    mAdapter.setDataList(it, isLoadMore)
                }
                // isSuccess means a non-null list arrived, and hasMore means it had at least one
                // item. An empty load-more page gives true and false, which ends paging.
                resetListStatus(it != null, it?.let { content -> content.size != 0 } == true)
            })
        }
    }
    private fun resetListStatus(isSuccess:Boolean,hasMore:Boolean){
        // Cleared before finishing so that the next reply, such as an onResume reload, is treated
        // as a first page.
        isLoadMore = false
        // A pull-to-refresh in progress is finished first. A failed load-more finishes as failed,
        // and an empty page ends load-more.
        if (refresh_student_group_list_activity.state == RefreshState.Refreshing){
            refresh_student_group_list_activity.finishRefresh(isSuccess)
        }else if (hasMore || !isSuccess){
            refresh_student_group_list_activity.finishLoadMore(isSuccess)
        }else{
            refresh_student_group_list_activity.finishLoadMoreWithNoMoreData()
        }
    }
}
