/*
 * Generic reply wrapper holding a numeric code, a nullable message and a nullable payload of type
 * T.
 */
package org.bridato.gyfc.bean

const val HTTP_SUCCESS = 200
const val HTTP_TOKEN_OVERDUE = 1005
const val HTTP_TOKEN_OTHER = 1004
const val HTTP_TOKEN_INVALID = 1002

/**
 * code defaults to 0, which matches none of the named constants above.
 */
data class BaseRep<T>(val code: Int = 0,
                      val message: String?,
                      val data: T?)
