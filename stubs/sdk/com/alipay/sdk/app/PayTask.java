/*
 * Stand-in for the Alipay payment SDK's PayTask (com.alipay.sdk:alipaysdk-android is served, but its
 * PayTask does not run under Robolectric: it reads the SDK's own resources and would hand the
 * payment to the Alipay app or its H5 page, neither of which is here). Payment is billing, so this
 * one always answers unpaid: the user cancelled (resultStatus 6001). Only the members the app calls.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    /** The outcome of paying [orderInfo]: resultStatus, result and memo, as Alipay gives them. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> out = new HashMap<>();
        out.put("resultStatus", CANCELLED);
        out.put("result", "");
        out.put("memo", "用户取消");
        return out;
    }
}
