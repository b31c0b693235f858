/*
 * Shows a teacher's students in a list, lets the teacher score a student from a dialog, and runs a
 * small add menu over the list. initView builds the adapter and wires the clicks. subscribeUi
 * appends each student list the view model emits and asks the adapter to redraw. loadData asks the
 * view model to fetch the students. Because the observer uses the lateinit teachMainAdapter,
 * initView has to run before any list arrives.
 */
package org.bridato.gyfc.mvvm.view.fragment.teachfragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.TeachMainAdapter
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.Student
import org.bridato.gyfc.ext.copyContentToClipboard
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.mvvm.view.activity.StudentGroupListActivity
import org.bridato.gyfc.mvvm.view.fragment.BaseFragment
import org.bridato.gyfc.mvvm.viewmodel.MakeScheduleViewModel
import org.bridato.gyfc.util.UserUtils
import org.bridato.gyfc.widget.ScoreDialog

/**
 * 授课 main tab
 */
class TeacherTeachFragment : BaseFragment<MakeScheduleViewModel>() {

    /**
     * Handed to the adapter when it is built, and only filled later from the view model's
     * myStudentList.
     */
    private var mStudents: ArrayList<Student> = ArrayList()

    private lateinit var teachMainAdapter: TeachMainAdapter

    override fun providerLayoutId() = R.layout.fragment_main_teach

    override fun providerViewModel(): Class<MakeScheduleViewModel> = MakeScheduleViewModel::class.java

    override fun initView() {
        // Tapping a row opens a ScoreDialog titled with that student's nickname. Saving sends the
        // typed score and the studentId as text; nothing is sent when mViewModel is null.
        teachMainAdapter = TeachMainAdapter(requireActivity(), mStudents, object : OnItemClickListener<Student> {
            override fun onClick(t: Student) {
                ScoreDialog(context!!,t.nickname, object : ScoreDialog.OnSaveListener{
                    override fun onSave(score: String) {
                        mViewModel?.teacherScore(score,t.studentId.toString())
                    }
                }).show()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_teach_fragment_main).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = teachMainAdapter
        }
        // One listener serves four views, matched by looking each view up again. empty_bg is an
        // overlay shown together with ll_add_dialog, and clicking it hides both.
        val listener = View.OnClickListener {
            when (it) {
                requireView().findViewById<ImageView>(R.id.iv_add_fragment_main_teach) -> {
                    requireView().findViewById<View>(R.id.empty_bg).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_add_dialog).visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tv_add_student) -> {
                    // Clicking empty_bg runs the last branch below, so the menu closes before the
                    // ID is copied.
                    requireView().findViewById<View>(R.id.empty_bg).performClick()
                    UserUtils.getInstance().userInfo?.userId.toString().copyContentToClipboard(activity!!)
                    Toast.makeText(context, "ID已复制到粘贴板，发送给学生即可", Toast.LENGTH_SHORT).show()
                }
                requireView().findViewById<TextView>(R.id.tv_student_group) -> {
                    requireView().findViewById<View>(R.id.empty_bg).performClick()
                    context?.run {
                        jumpToActivity(StudentGroupListActivity::class.java)
                    }
                }
                requireView().findViewById<View>(R.id.empty_bg) -> {
                    requireView().findViewById<View>(R.id.empty_bg).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_add_dialog).visibility = View.GONE
                }
            }
        }
        // Registering empty_bg here is what lets performClick in the other branches close the
        // menu.
        setOnClickListener(requireView().findViewById<ImageView>(R.id.iv_add_fragment_main_teach),
                requireView().findViewById<TextView>(R.id.tv_add_student),
                requireView().findViewById<TextView>(R.id.tv_student_group),
                requireView().findViewById<View>(R.id.empty_bg),listener=listener)
    }

    override fun subscribeUi() {
        super.subscribeUi()
        // Each emission is added to mStudents, and then the whole list is rebound.
        mViewModel?.myStudentList?.observe(this, Observer {
            mStudents.addAll(it)
            teachMainAdapter.notifyDataSetChanged()
        })
    }

    override fun loadData() {
        mViewModel?.getMyStudent()
    }
}
