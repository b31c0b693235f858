/*
 * Holds a student's last-week summary; isChecked is the only mutable field and starts false, and
 * courseIdOfLastWeek is typed Any.
 */
package org.bridato.gyfc.bean

data class Student(
    val avatarUrl: String,
    val courseIdOfLastWeek: Any,
    val nickname: String,
    val progressOfLastWeek: String,
    val scoreOfLastWeek: String,
    val studentId: Int,
    var isChecked: Boolean = false
)
