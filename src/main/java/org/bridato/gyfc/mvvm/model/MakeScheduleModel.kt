/*
 * Exposes the teacher's student, scoring and timetable requests as Observables. Every method
 * forwards its argument to HttpRepository's API client and applies transformThread before
 * returning. No state is shared between calls, so any needed order, such as reading a schedule
 * before making a new one, is up to the caller.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import okhttp3.RequestBody
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.HistoryScore
import org.bridato.gyfc.bean.LoadSchedule
import org.bridato.gyfc.bean.MyStudent
import org.bridato.gyfc.bean.StudentCurrentWeekTable
import org.bridato.gyfc.bean.StudentDetails
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

class MakeScheduleModel : BaseModel() {
    fun getMyStudent(info: RequestBody): Observable<BaseRep<MyStudent>> {
        return HttpRepository.instance.getApiClass()
                .getMyStudent(info)
                .transformThread()
    }

    /**
     * teacherScore and makeTimetable are typed BaseRep<Any>, so callers get no typed payload from
     * these two.
     */
    fun teacherScore(info: RequestBody): Observable<BaseRep<Any>> {
        return HttpRepository.instance.getApiClass()
                .teacherScore(info)
                .transformThread()
    }

    fun makeTimetable(info: RequestBody): Observable<BaseRep<Any>> {
        return HttpRepository.instance.getApiClass()
                .makeTimetable(info)
                .transformThread()
    }

    /**
     * This is the only method that takes a plain Int id instead of a RequestBody, passing it
     * straight through.
     */
    fun getStudentDetail(id: Int): Observable<BaseRep<StudentDetails>> {
        return HttpRepository.instance.getApiClass()
                .getStudentDetail(id)
                .transformThread()
    }

    fun getStudentHistoryScore(info: RequestBody): Observable<BaseRep<HistoryScore>> {
        return HttpRepository.instance.getApiClass()
                .getStudentHistoryScore(info)
                .transformThread()
    }

    /**
     * The current-week call decodes into StudentCurrentWeekTable, while the last-week call below
     * decodes into LoadSchedule, so the two weeks need different handling.
     */
    fun getTimetableOfCurrWeek(info: RequestBody): Observable<BaseRep<StudentCurrentWeekTable>> {
        return HttpRepository.instance.getApiClass()
                .getTimetableOfCurrWeek(info)
                .transformThread()
    }

    fun getTimetableOfLastWeek(info: RequestBody): Observable<BaseRep<LoadSchedule>> {
        return HttpRepository.instance.getApiClass()
                .getTimetableOfLastWeek(info)
                .transformThread()
    }
}
