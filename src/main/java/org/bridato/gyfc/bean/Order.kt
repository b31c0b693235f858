/*
 * Holds the mutable fields of one order, pairing a numeric status with text, a price kept as a
 * string, quantity, timestamp and image address.
 */
package org.bridato.gyfc.bean

/**
 * Every parameter has a default, so Order() builds a filled instance.
 */
data class Order(
    var status: Int = 0, //订单状态
    var title: String = "松风寒是的发",
    var conetnt: String = "松风寒是的发送地方阿斯顿发送到\n发下次 下次现场下次现场 让她阿...",
    var price: String = "300.00",
    var number: Int = 2,
    var curTime: Long = 1632061305353L,
    var imgUrl: String = "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.zcool.cn%2Fcommunity%2F01005a598c7cb200000021291053db.jpg&refer=http%3A%2F%2Fimg.zcool.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1633762280&t=c23d97c963b91c5799157293a2996dc9",
)
