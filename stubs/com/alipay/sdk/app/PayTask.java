/* Stand-in for the Alipay SDK (com.alipay.sdk.app): only the members this project calls. Billing stand-in: a payment never completes unless a test sets another answer. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers every payment with resultStatus "6001" (cancelled by the user, not paid).
 */
public class PayTask {
    /** An answer a test has set for later payments; null means the payment is cancelled. */
    private static volatile Map<String, String> testResult;

    public PayTask(Activity activity) {
    }

    /** Test hook: later payments answer with a copy of this map. Null restores the default. */
    public static void setTestResult(Map<String, String> result) {
        testResult = result == null ? null : new HashMap<>(result);
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = testResult;
        if (answer != null) {
            return new HashMap<>(answer);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Payment cancelled");
        return result;
    }
}
