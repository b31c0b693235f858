/*
 * Holds an optional Response under the alipay_trade_app_pay_response key, and it stays null until
 * assigned.
 */
package org.bridato.gyfc.bean

data class AliResult(var alipay_trade_app_pay_response: Response? = null)
