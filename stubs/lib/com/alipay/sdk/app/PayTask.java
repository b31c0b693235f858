/*
 * Stand-in for com.alipay.sdk.app.PayTask (the Alipay billing SDK). A billing service is not
 * rebuilt: this plain stand-in lets the app's payment code run and always answers unpaid, the way
 * a payment the user cancelled does. Only tests may set paidForTests to get a paid answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class PayTask {
    /**
     * Set only by tests: payV2 then answers paid and tells it (order number, trade number), as the
     * billing service would tell the backend. Nothing in the app sets it.
     */
    public static volatile BiConsumer<String, String> paidForTests = null;

    public PayTask(Activity activity) {
    }

    /**
     * Answers as the SDK's result map: resultStatus, result and memo. Unpaid: "6001" (cancelled)
     * with an empty result. Paid (tests only): "9000" with a result JSON whose
     * alipay_trade_app_pay_response carries out_trade_no (from orderInfo's biz_content) and a
     * trade_no made from it.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        if (paidForTests == null) {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            answer.put("memo", "用户中途取消");
            return answer;
        }
        String outTradeNo = outTradeNo(orderInfo);
        try {
            JSONObject response = new JSONObject()
                    .put("code", "10000")
                    .put("msg", "Success")
                    .put("out_trade_no", outTradeNo)
                    .put("trade_no", "test" + outTradeNo);
            answer.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        paidForTests.accept(outTradeNo, "test" + outTradeNo);
        answer.put("resultStatus", "9000");
        answer.put("memo", "");
        return answer;
    }

    /** out_trade_no from the order string: key=value pairs joined by '&', URL-encoded. */
    private static String outTradeNo(String orderInfo) {
        String found = "";
        for (String pair : (orderInfo == null ? "" : orderInfo).split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = Uri.decode(pair.substring(eq + 1).replace("+", " "));
            if (key.equals("out_trade_no")) {
                found = value;
            } else if (key.equals("biz_content")) {
                try {
                    String inBiz = new JSONObject(value).optString("out_trade_no", "");
                    if (!inBiz.isEmpty()) {
                        found = inBiz;
                    }
                } catch (JSONException ignored) {
                    // not JSON: no order number in it
                }
            }
        }
        return found;
    }
}
