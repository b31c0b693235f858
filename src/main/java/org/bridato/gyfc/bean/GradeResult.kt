/*
 * Wraps a single GradeResultX; unlike the goods classes it has no defaults and is not
 * Serializable.
 */
package org.bridato.gyfc.bean

data class GradeResult(val gradeResult: GradeResultX)
