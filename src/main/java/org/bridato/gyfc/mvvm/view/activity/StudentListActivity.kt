/*
 * Lets the user tick students and hands the choices back to the caller. Ids passed in
 * "user_list_id" mark which students start checked once the view model's student list arrives.
 * Tapping a row flips that student's check state. The save button turns every row into a User
 * carrying its checked flag, returns them under "users" and closes the screen.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.activity_student_list.*

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.adapter.StudentListAdapter
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.Student
import org.bridato.gyfc.bean.User
import org.bridato.gyfc.mvvm.viewmodel.StudentGroupViewModel

class StudentListActivity : BaseActivity<StudentGroupViewModel>() {
    override fun providerViewModel(): Class<StudentGroupViewModel> = StudentGroupViewModel::class.java

    override fun providerContentId(): Int = R.layout.activity_student_list

    override fun providerTitleView(): View? = findViewById(R.id.tool_bar)

    override fun providerTitleRes(): Int = R.string.student_group

    private val userListId = arrayListOf<Int>()

    override fun initView() {
        super.initView()
        // The caller must supply "user_list_id". Without it the extra is null and the cast to a
        // non-null ArrayList throws.
        val idList = intent.getIntegerArrayListExtra("user_list_id") as ArrayList<Int>
        userListId.addAll(idList)

        tool_bar.background = null

        // Hides the divider view inside the title bar, looked up through the R class of the
        // org.gyfc.student package.
        tool_bar.findViewById<View>(org.gyfc.student.R.id.view_line_title_bar).visibility = View.GONE

        rv_user_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        mAdapter = RecyclerAdapter<Student>()

        mAdapter.addDelegateAdapter(StudentListAdapter(this, object : OnItemClickListener<Student> {
            override fun onClick(t: Student) {
                // Every row with the tapped studentId is toggled, so duplicate ids flip together.
                // The whole list is then redrawn.
                mAdapter.allData.forEach {
                    if (it.studentId == t.studentId) {
                        it.isChecked = !it.isChecked
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
        }))

        rv_user_list.adapter = mAdapter

        findViewById<TextView>(R.id.save_student_details).setOnClickListener {
            val users = arrayListOf<User>()
            mAdapter.allData.forEach {
                // Unchecked students are included as well, so the caller gets the full list with
                // flags rather than only the selected ones.
                val user = User(it.studentId, it.nickname, it.avatarUrl, it.isChecked)
                users.add(user)
            }

            val intent = Intent()
            // The list goes in through the Serializable putExtra overload, so User must be
            // Serializable.
            intent.putExtra("users", users)

            // The chosen users are returned with RESULT_CANCELED, so the caller must read "users"
            // under that result code.
            setResult(RESULT_CANCELED, intent)
            finish()
        }
    }

    private lateinit var mAdapter: RecyclerAdapter<Student>

    override fun initData() {
        super.initData()
        mViewModel?.getStudentList()
    }

    override fun subscribeUi() {
        super.subscribeUi()

        // This pass only sets flags and never clears them. With ids [3, 5] and students 1, 3, 5,
        // students 3 and 5 become checked, while student 1 keeps the isChecked value it arrived
        // with.
        mViewModel?.mStudentList?.observe(this, {
            it.forEach { student ->
                userListId.forEach { id ->
                    if (student.studentId == id) {
                        student.isChecked = true
                    }
                }
            }

            mAdapter.setDataList(it)
        })
    }
}
