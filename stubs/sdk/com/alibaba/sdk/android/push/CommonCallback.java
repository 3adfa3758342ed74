/*
 * Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which is not served:
 * it registers and hands out a device id, and delivers nothing. Only the members that
 * core/push/AliyunPushService calls.
 */
package com.alibaba.sdk.android.push;

/** Result of an asynchronous push call. */
public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
