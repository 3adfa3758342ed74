/*
 * Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which is not served:
 * it registers and hands out a device id, and delivers nothing. Only the members that
 * core/push/AliyunPushService calls.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

/** The push service: registration of this device and its id. */
public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    /** The id given by registration; null before it. */
    String getDeviceId();
}
