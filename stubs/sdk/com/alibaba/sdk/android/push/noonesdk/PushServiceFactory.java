/*
 * Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which is not served:
 * it registers and hands out a device id, and delivers nothing. Only the members that
 * core/push/AliyunPushService calls.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import java.util.UUID;

/** Entry point: init once, then the one {@link CloudPushService}. */
public final class PushServiceFactory {
    private static volatile PushInitConfig config;
    private static final LocalCloudPushService SERVICE = new LocalCloudPushService();

    private PushServiceFactory() {}

    public static void init(PushInitConfig initConfig) {
        config = initConfig;
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    /** Registers at once: the first registration after init makes this process's device id. */
    private static final class LocalCloudPushService implements CloudPushService {
        private volatile String deviceId;

        @Override
        public void register(Context context, CommonCallback callback) {
            if (config == null) {
                callback.onFailed("NOT_INITIALIZED", "PushServiceFactory.init was not called");
                return;
            }
            synchronized (this) {
                if (deviceId == null) deviceId = UUID.randomUUID().toString().replace("-", "");
            }
            callback.onSuccess("success");
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }
    }
}
