/*
 * Shows one student group's name, description and member list, and serves both to create a group
 * and to edit an existing one. The intent extras read in initView pick the mode: in edit mode
 * initData loads the group, and the observer in subscribeUi fills the fields and the list. The
 * member picker is opened with request code 100, and its returned users are merged into the
 * adapter's data in onActivityResult. addOrUpdate sends the adapter's current rows with the typed
 * name and description, and a successful save or delete closes the screen.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_student_group_details.*
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.adapter.StudentDetailsAdapter
import org.bridato.gyfc.bean.AddGroup
import org.bridato.gyfc.bean.AddUpdateGroupUserId
import org.bridato.gyfc.bean.UpdateGroup
import org.bridato.gyfc.bean.User
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.mvvm.viewmodel.StudentGroupViewModel

class StudentGroupDetailsActivity: BaseActivity<StudentGroupViewModel>() {
    /**
     * Taken from the "add" extra. When true, no details are loaded and saving calls add instead of
     * update.
     */
    private var isAdd : Boolean = false
    private var creator : Int = 0
    /**
     * creator and classId come from extras and default to 0. They select the group to load, and
     * classId also names the group to update or delete.
     */
    private var classId : Int = 0
    /**
     * Filled from the loaded group details, and again from the members shown when the member
     * picker is opened; sent to it under the key "user_list_id".
     */
    private val userListId = ArrayList<Int>()
    /**
     * The adapter's allData is the one member list that saving, the member count and the picker's
     * preselection all read.
     */
    private lateinit var mAdapter : RecyclerAdapter<User>
    override fun providerContentId(): Int = R.layout.activity_student_group_details

    override fun providerTitleRes(): Int = R.string.student_group

    override fun providerViewModel(): Class<StudentGroupViewModel>? = StudentGroupViewModel::class.java

    override fun providerTitleView(): View = tool_bar

    override fun initView() {
        super.initView()
        creator = intent.getIntExtra("creator",0)
        classId = intent.getIntExtra("classId",0)
        isAdd = intent.getBooleanExtra("add", false)
        tool_bar.background = null
        tool_bar.findViewById<View>(org.gyfc.student.R.id.view_line_title_bar).visibility = View.GONE
        rv_user_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter = RecyclerAdapter()
        mAdapter.addDelegateAdapter(StudentDetailsAdapter(this))
        rv_user_list.adapter = mAdapter
        val viewClick = object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (v) {
                    tv_add_user -> {
                        // The picker preselects the members shown now.
                        userListId.clear()
                        mAdapter.allData.mapTo(userListId) { it.userId }
                        // Request code 100 is the one onActivityResult checks before merging the
                        // picker's result.
                        this@StudentGroupDetailsActivity.jumpToActivity(StudentListActivity::class.java,
                            Bundle().apply {
                                putIntegerArrayList("user_list_id", userListId)
                            }, 100)
                    }
                    save_student_details -> addOrUpdate()
                    delete_student_details -> mViewModel?.delGroup(classId)
                }
            }
        }
        // One listener serves all three views and dispatches on which view was clicked.
        arrayOf<View>(tv_add_user, save_student_details, delete_student_details).setOnClickListener(viewClick)
    }

    override fun initData() {
        super.initData()
        if (!isAdd) {
            // A new group has nothing to load, so the fetch happens only in edit mode.
            mViewModel?.getStudentGroupDetails(creator, classId)
        }
    }
    /**
     * Reads the fields and rows at the moment save is tapped. For example, three rows with userIds
     * 4, 7 and 9 become three AddUpdateGroupUserId entries in the same order.
     */
    private fun addOrUpdate() {
        val studentList = ArrayList<AddUpdateGroupUserId>()
        val list = mAdapter.allData
        for (user in list){
            studentList.add(AddUpdateGroupUserId(user.userId))
        }
        if (isAdd) {
            mViewModel?.apply {
                add( AddGroup(edt_label_name.text.toString(), edt_group_desc.text.toString(), studentList))
            }
        } else {
            mViewModel?.update(UpdateGroup(classId, edt_label_name.text.toString(), edt_group_desc.text.toString(), studentList))
        }
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.run {
            // Member IDs are recorded before the adapter gets the list.
            mGroupDetails.observe(this@StudentGroupDetailsActivity, Observer {
                it.userList.forEach {
                    userListId.add(it.userId)
                }
                // The count is refreshed after setDataList so that it reads the new rows.
                mAdapter.setDataList(it.userList)
                showStudentsNumber()
                edt_label_name.setText(it.name)
                edt_group_desc.setText(it.desc)
            })
            mAddOrUpdate.observe(this@StudentGroupDetailsActivity, Observer {
                // Only a true result closes the screen; on false the user stays on the form.
                if (it) {
                    finish()
                }
            })
            mDel.observe(this@StudentGroupDetailsActivity, Observer {
                if (it) {
                    finish()
                }
            })
        }
    }
    private fun showStudentsNumber(){
        // The number in brackets is the current row count, so five members show as 5.
        add_user.text = "添加成员（${mAdapter.allData.size}）"
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The merge runs only when the picker returns RESULT_CANCELED for request 100; any other
        // code leaves the list unchanged.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 100) {
            val allData = mAdapter.allData
            // A missing "users" extra gives null, and then the list is not touched.
            val addMemberList = data?.getSerializableExtra("users") as ArrayList<User>?

            // 成员交互时记录已经被选中的数据
            if (addMemberList != null) {
                // 去掉已经选中被忽略的对象
                val iterator = allData.iterator()
                // An existing row is removed only when the returned list holds the same userId
                // unchecked. Rows whose id is absent from the returned list stay.
                while (iterator.hasNext()) {
                    val student = iterator.next()
                    for (addStudent in addMemberList) {
                        // 已有成员列表里，有但是添加后的列表里没有勾选的，则移除
                        if (addStudent.userId == student.userId && !addStudent.isChecked) {
                            iterator.remove()
                            break
                        }
                    }
                }

                // 所有数据为空则添加新数据
                for (studentData in addMemberList) {
                    // For example, with rows 1 and 2, if the picker returns 2 unchecked and 3
                    // checked, row 2 is dropped, 3 is added, and the list becomes 1 and 3.
                    if (allData.size == 0 && studentData.isChecked) {
                        allData.add(studentData)
                    } else {
                        // 如果没在数据范围内则加入，否则忽略
                        if (studentData.isChecked && allData.none { item -> item.userId == studentData.userId }) allData.add(studentData)
                    }
                }
                // Both loops edit the adapter's allData in place, so the count is
                // refreshed and the adapter is told to redraw afterwards.
                showStudentsNumber()
                mAdapter.notifyDataSetChanged()
            }
        }
    }
}
