/*
 * Holds one beat with mutable clickable, selected and nickname state.
 */
package org.bridato.gyfc.bean

data class Beat(
    val id: Int,
    val beat: String,
    var isClickable: Boolean = true,  // 是否可点击
    var isSelected:Boolean = false,  // 是否是选中节拍
    var name:String = "",  // 节拍昵称
)
