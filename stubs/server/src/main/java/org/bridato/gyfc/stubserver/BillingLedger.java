/*
 * Part of the stand-in for the app's backend server (see StubServer): the billing service's record
 * of the payments it confirmed. Alipay is not rebuilt; its app-side stand-in
 * (com.alipay.sdk.app.PayTask) answers unpaid, and only in the paid mode that tests set does it
 * hand out a trade number, which is recorded here. app/order/alipay/queryOrder marks an order paid
 * only for a trade number recorded for that order number.
 */
package org.bridato.gyfc.stubserver;

import java.util.HashMap;
import java.util.Map;

public final class BillingLedger {
    /** order number (out_trade_no) -> trade number */
    private static final Map<String, String> PAID = new HashMap<>();

    private BillingLedger() {
    }

    /** The billing service confirms that orderSn was paid under tradeNo. */
    public static synchronized void record(String orderSn, String tradeNo) {
        PAID.put(orderSn, tradeNo);
    }

    /** Whether tradeNo is the payment the billing service confirmed for orderSn. */
    public static synchronized boolean confirms(String orderSn, String tradeNo) {
        return tradeNo != null && tradeNo.equals(PAID.get(orderSn));
    }

    public static synchronized void clear() {
        PAID.clear();
    }
}
