/*
 * Opens a player for a courseware entry tapped in the weekly schedule, choosing the activity by
 * the courseware type.
 */
package org.bridato.gyfc.mvvm.view.fragment.teachfragment

import android.os.Bundle
import android.view.View

import org.bridato.gyfc.bean.CoursewareStudent
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.mvvm.view.activity.VideoPlayActivity
import org.bridato.gyfc.mvvm.view.activity.VideoPlayExerciseActivity
import org.bridato.gyfc.widget.FlowLayout

class CoursewareClickListener(
    private val student: CoursewareStudent,
    private val layout: FlowLayout,
    private val fragment: StudentTeachFragment
) :View.OnClickListener{


    override fun onClick(v: View?) {
        // Type 3 goes to VideoPlayExerciseActivity with coursewareId passed as the string "id".
        // Every other type goes to VideoPlayActivity, with the category content id as "id" and the
        // courseware id as an int.
        if(student.coursewareType==3){
            val bundle = Bundle()
            bundle.putString("id", student.coursewareId.toString())
            bundle.putInt("recommendComplexity", 0)
            // context!! throws if the fragment is detached when the click arrives.
            fragment.context!!.jumpToActivity(VideoPlayExerciseActivity::class.java, bundle)
        }
        else{
            val bundle = Bundle()
            bundle.putInt("coursewareId", student.coursewareId)
            bundle.putString("id", student.categoryContentId.toString())
            bundle.putInt("type", 0)
            bundle.putInt("recommendComplexity", 0)
            fragment.context!!.jumpToActivity(VideoPlayActivity::class.java, bundle)
        }
    }
}
