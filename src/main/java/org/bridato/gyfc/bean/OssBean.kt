/*
 * Carries keys, bucket, endpoint, host and KeyTokenParis pairs; unlike the beans above, it is not
 * Serializable.
 */
package org.bridato.gyfc.bean

data class OssBean(
    val accessKey: String = "",
    val bucket: String = "",
    val endpoint: String = "",
    val host: String = "",
    val keyTokenParis: ArrayList<KeyTokenParis>? = null,
    val needCallback: Boolean = false,
    val secretKey: String = ""
)
