package org.bridato.gyfc.bean

import java.io.Serializable

/**
 * Serializable; every field defaults, text fields to empty strings.
 */
data class News(
    val id: Long = 0, //id
    val title: String = "", //标题
    val content: String = "", //内容
    val coverImg: String = "",//封面图
    val type: String = "",  //消息类型
    val indexNo: String = "",//	文件编号
    val videoUrl: String = "", //视频url
) : Serializable
