package org.bridato.gyfc.bean

/**
 * Toggling checked changes equals and hashCode, since data classes compare every constructor
 * property.
 */
data class Video(
        val author: Any,
        val beat: Int,
        val brief: String,
        val chord: Int = 0,//琴弦
        val classHour: Int,
        val coverImg: String? = null,
        val id: Int,
        val listType: Int,
        val listTypeIndexNo: Int,
        val rhythm: String,
        val title: String = "",
        val type: Int,
        val url: String,
        var checked: Boolean = false
)
