/*
 * Holds only a level string, which must be given because it has no default.
 */
package org.bridato.gyfc.bean

data class GradeResultX(val level: String)
