/*
 * Lets the user pick one course template and import it into a class. initView reads the class id
 * from the intent and builds a vertical list whose click handler keeps a single template checked.
 * initData requests the template list, and subscribeUi puts each emitted list into the adapter.
 * The save button finds the checked template and asks the view model to import it, and a true
 * import result closes the screen.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_select_course_template.*
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.adapter.SelectCourseTemplateAdapter
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.DataCourseTemplate
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.mvvm.viewmodel.StudentGroupViewModel

/**
 * 分配课程模板
 */
class SelectCourseTemplateActivity : BaseActivity<StudentGroupViewModel>() {

    override fun providerContentId(): Int {
        return R.layout.activity_select_course_template
    }

    override fun providerTitleRes(): Int {
        return R.string.select_course_template
    }

    override fun providerTitleView(): View {
        return tool_bar
    }

    override fun providerViewModel(): Class<StudentGroupViewModel> {
        return StudentGroupViewModel::class.java
    }

    private lateinit var mAdapter: RecyclerAdapter<DataCourseTemplate>


    /**
     * The class the template is imported into; it is 0 when the intent has no "classId" extra.
     */
    private var classId = 0

    override fun initView() {
        super.initView()
        tool_bar.background = null

        classId = intent.getIntExtra("classId", 0)

        rv_course_template.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter = RecyclerAdapter<DataCourseTemplate>().apply {
            addDelegateAdapter(SelectCourseTemplateAdapter(object : OnItemClickListener<DataCourseTemplate> {
                override fun onClick(t: DataCourseTemplate) {
                    // Clears every item's flag, then sets the flag on the item whose id matches
                    // the click. When the clicked item is that list entry, its flag was just
                    // cleared, so negating it gives true, and clicking an already checked template
                    // keeps it checked.
                    mAdapter.allData.forEach { it ->
                        it.isChecked = false
                        if (t.id == it.id) {
                            t.isChecked = !t.isChecked
                        }

                    }
                    // Refreshes every row, since any row's check state may have changed.
                    mAdapter.notifyDataSetChanged()
                }
            }))
        }
        rv_course_template.adapter = mAdapter

        save_course_template.setOnClickListener {
            // 0 means no selection; if several items were checked, the last one in list order
            // wins.
            var courseTemplateId = 0
            mAdapter.allData.forEach {
                if (it.isChecked) {
                    courseTemplateId = it.id
                }
            }
            if (courseTemplateId == 0) {
                showToast("请选择课程模板")
                return@setOnClickListener
            }
            mViewModel?.importCourseTemplate(classId = classId, templateId = courseTemplateId)
        }
    }

    override fun initData() {
        super.initData()
        mViewModel?.getCourseTemplateList()
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.mCourseTemplateList?.observe(this, Observer {
            mAdapter.setDataList(it)

        })

        mViewModel?.importCourseTemplate?.observe(this,Observer {
            // A false result shows nothing and leaves the screen open.
            if (it){
                showToast("设定成功")
                finish()
            }
        })
    }

}
