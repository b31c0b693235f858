package org.bridato.gyfc.bean

/**
 * The alipay_trade_app_pay_response of a payment result; trade_no keeps the response key.
 */
data class Response(val trade_no: String? = null)
