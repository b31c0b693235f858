package org.bridato.gyfc.bean

import java.io.Serializable

/**
 * Every action flag defaults to false, so flags left out stay disabled.
 */
data class HandleOption(
    val cancel: Boolean=false, // 取消
    val delete: Boolean=false, // 删除
    val pay: Boolean=false, // 继续支付
    val comment: Boolean=false, // 评价
    val confirm: Boolean=false, // 确认收货
    val refund: Boolean=false, // 申请退款
    val rebuy: Boolean = false // 再次购买
) : Serializable
