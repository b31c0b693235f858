/*
 * Gathers the student-group, student-list and course-template requests. Each method forwards its
 * RequestBody to the same-named apiClass call and returns the Observable wrapped by
 * transformThread, leaving subscription and result handling to the caller.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import okhttp3.RequestBody
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.CourseTemplate
import org.bridato.gyfc.bean.GroupDetails
import org.bridato.gyfc.bean.MyStudent
import org.bridato.gyfc.bean.StudentGroupList
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

/**
 * Model：学员分组
 *
 */
class StudentGroupModel : BaseModel() {

    //获取学生分组列表
    fun getStudentGroupList(
        info: RequestBody
    ): Observable<BaseRep<StudentGroupList>> {
        return transformThread(HttpRepository.instance.apiClass.getStudentGroupList(info))
    }

    //获取学生分组详情
    fun getStudentGroupDetails(
        info: RequestBody
    ): Observable<BaseRep<GroupDetails>> {
        return transformThread(HttpRepository.instance.apiClass.getStudentGroupDetails(info))
    }

    //新增/修改分组
    fun addOrUpdate(
        info: RequestBody
    ): Observable<BaseRep<Any>> {
        // One call serves both adding and updating a group; this method neither inspects nor
        // alters the body, and the result is typed as Any, so no payload is read into a bean.
        return transformThread(HttpRepository.instance.apiClass.addOrUpdate(info))
    }

    //删除分组
    fun delGroup(
        info: RequestBody
    ): Observable<BaseRep<Any>> {
        return transformThread(HttpRepository.instance.apiClass.delGroup(info))
    }

    //我的学生列表
    fun getMyStudent(
        info: RequestBody
    ): Observable<BaseRep<MyStudent>> {
        return transformThread(HttpRepository.instance.apiClass.getMyStudent(info))
    }

    //教学资料，课程模板列表
    fun getCourseTemplateList(
        info: RequestBody
    ): Observable<BaseRep<CourseTemplate>> {
        // The template list comes back as a single CourseTemplate bean, while
        // importCourseTemplate's result is typed as Any and carries no typed data.
        return transformThread(HttpRepository.instance.apiClass.getCourseTemplateList(info))
    }

    //教学资料，导入课程模板列表
    fun importCourseTemplate(
        info: RequestBody
    ): Observable<BaseRep<Any>> {
        return transformThread(HttpRepository.instance.apiClass.importCourseTemplate(info))
    }
}
