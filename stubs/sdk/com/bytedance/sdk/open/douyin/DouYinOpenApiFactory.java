/*
 * Stand-in for the Douyin Open SDK (com.bytedance.sdk.open), which Maven Central does not serve:
 * AndroidSocialShare shares a poster image through it. No Douyin app can be reached here, so a
 * share request is never taken (share() answers false) and the app falls back to sending the image
 * straight to an installed Douyin package or to the system share sheet, as it does when the SDK
 * fails. Only the members the app calls.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

/** Checks the config given to init and makes the API for an Activity. */
public final class DouYinOpenApiFactory {
    private DouYinOpenApiFactory() {
    }

    /** True when a client key is given. */
    public static boolean init(DouYinOpenConfig openConfig) {
        return openConfig != null && openConfig.clientKey != null && !openConfig.clientKey.isEmpty();
    }

    /** The API for the activity; its share requests are never taken (no Douyin app here). */
    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi() {
            @Override
            public boolean share(Share.Request request) {
                return false;
            }
        };
    }
}
