/*
 * Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which is not served:
 * it registers and hands out a device id, and delivers nothing. Only the members that
 * core/push/AliyunPushService calls.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

/** OPPO vendor channel: no vendor channel here, so nothing is registered. */
public final class OppoRegister {
    private OppoRegister() {}

    public static void register(Context context, String appKey, String appSecret) {}
}
