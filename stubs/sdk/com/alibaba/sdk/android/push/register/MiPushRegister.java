/*
 * Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which is not served:
 * it registers and hands out a device id, and delivers nothing. Only the members that
 * core/push/AliyunPushService calls.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

/** Xiaomi vendor channel: no vendor channel here, so nothing is registered. */
public final class MiPushRegister {
    private MiPushRegister() {}

    public static void register(Context context, String appId, String appKey) {}
}
