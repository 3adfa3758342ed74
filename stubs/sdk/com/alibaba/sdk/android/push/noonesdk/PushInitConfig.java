/*
 * Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which is not served:
 * it registers and hands out a device id, and delivers nothing. Only the members that
 * core/push/AliyunPushService calls.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.app.Application;

/** Settings for {@link PushServiceFactory#init}: the application and its app key and secret. */
public final class PushInitConfig {
    final Application application;
    final String appKey;
    final String appSecret;

    private PushInitConfig(Builder b) {
        this.application = b.application;
        this.appKey = b.appKey;
        this.appSecret = b.appSecret;
    }

    public static final class Builder {
        private Application application;
        private String appKey;
        private String appSecret;

        public Builder application(Application application) {
            this.application = application;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder appSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public PushInitConfig build() {
            return new PushInitConfig(this);
        }
    }
}
